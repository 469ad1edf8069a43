/*
 * Connects team-removal observers to notifications through RequestDispatcher, where registration
 * and dispatch meet only because both build the same key, TAG + "/observeTeamRemove".
 */
package com.netease.nimlib.superteam.observer;

import com.netease.nimlib.superteam.SuperTeam;
import com.netease.nimlib.superteam.TeamRemoveObserver;
import com.netease.nimlib.task.RequestDispatcher;

/**
 * 超大群相关观察类
 */

public class SuperTeamServiceObserver {

    /**
     * Prefix of the dispatcher key, so changing it moves registration and dispatch together.
     */
    public static final String TAG = "SuperTeamServiceObserver";

    public static void registerTeamRemoveObserver(TeamRemoveObserver observer) {
        // A null observer is skipped and never reaches the dispatcher.
        if (observer == null) {
            return;
        }
        RequestDispatcher.register(TAG + "/observeTeamRemove", observer);
    }

    /**
     * Tells the observers registered above that the account lost the team.
     */
    public static void notifyTeamRemove(SuperTeam team) {
        RequestDispatcher.dispatch(TAG + "/observeTeamRemove", team);
    }


}
