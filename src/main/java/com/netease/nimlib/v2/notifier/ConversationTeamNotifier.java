/*
 * Tells the V2 conversation listeners that the account lost a team's conversation: the team was
 * dismissed, or the account left or was kicked.
 */
package com.netease.nimlib.v2.notifier;

import com.netease.nimlib.sdk.v2.team.model.V2NIMTeam;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ConversationTeamNotifier {

    private static final List<Listener> listeners = new CopyOnWriteArrayList<>();

    private ConversationTeamNotifier() {
    }

    public static void addListener(Listener listener) {
        listeners.add(listener);
    }

    public static void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public static void notifyTeamDismiss(V2NIMTeam team) {
        for (Listener listener : listeners) {
            listener.onTeamDismissed(team);
        }
    }

    public static void notifyTeamMemberChange(V2NIMTeam team, boolean kicked) {
        for (Listener listener : listeners) {
            listener.onTeamLeft(team, kicked);
        }
    }

    public interface Listener {

        void onTeamDismissed(V2NIMTeam team);

        void onTeamLeft(V2NIMTeam team, boolean kicked);
    }
}
