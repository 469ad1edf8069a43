/*
 * Writes the changes a team notification brings to the super teams and members kept, and tells
 * the observers of the tag (SuperTeamServiceObserver.TAG) when asked to: "/observeTeamUpdate"
 * gets the teams updated, "/observeMemberUpdate" the members updated, "/observeMemberRemove" the
 * members that left or were removed.
 */
package com.netease.nimlib.v2.team;

import com.netease.nimlib.push.packet.pack.PushPacket;
import com.netease.nimlib.superteam.SuperTeam;
import com.netease.nimlib.superteam.SuperTeamDBHelper;
import com.netease.nimlib.superteam.SuperTeamMember;
import com.netease.nimlib.task.RequestDispatcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class TeamUpdateHelper {

    private TeamUpdateHelper() {
    }

    /**
     * A team the account joined: kept as valid.
     */
    public static void insertTeamInfo(SuperTeam team, String tag, boolean notify) {
        team.setValidFlag(1);
        saveTeam(team, tag, notify);
    }

    /**
     * A team read anew keeps whether it is the account's from the team kept.
     */
    public static void updateTeamInfo(SuperTeam team, String tag, boolean notify) {
        SuperTeam kept = SuperTeamDBHelper.querySuperTeam(team.getId());
        if (kept != null && kept != team) {
            team.setValidFlag(kept.getValidFlag());
        }
        saveTeam(team, tag, notify);
    }

    private static void saveTeam(SuperTeam team, String tag, boolean notify) {
        SuperTeamDBHelper.saveTeam(team);
        if (notify) {
            RequestDispatcher.dispatch(tag + "/observeTeamUpdate", Collections.singletonList(team));
        }
    }

    /**
     * The fields given applied to the team kept; nothing when it is not kept.
     */
    public static void updateTeamInfoById(String tid, PushPacket fields, String tag, boolean notify) {
        SuperTeam team = SuperTeamDBHelper.querySuperTeam(tid);
        if (team != null) {
            team.apply(fields);
            updateTeamInfo(team, tag, notify);
        }
    }

    /**
     * The accounts (removed by the operator) no longer in the team.
     */
    public static void updateMembersRemoved(String tid, String operator, List<String> accounts, String tag, boolean notify) {
        List<SuperTeamMember> removed = new ArrayList<>();
        for (SuperTeamMember member : SuperTeamDBHelper.queryMemberByIds(tid, accounts)) {
            member.setStatus(0);
            removed.add(member);
        }
        updateMembers(removed, tag, true, notify);
    }

    public static void updateMemberLeave(String tid, String account, String tag, boolean notify) {
        updateMembersRemoved(tid, account, Collections.singletonList(account), tag, notify);
    }

    public static void updateMuteMembers(String tid, List<String> accounts, boolean mute, String tag, boolean notify) {
        List<SuperTeamMember> updated = new ArrayList<>();
        for (SuperTeamMember member : SuperTeamDBHelper.queryMemberByIds(tid, accounts)) {
            member.setMute(mute);
            updated.add(member);
        }
        updateMembers(updated, tag, false, notify);
    }

    /**
     * @param removed the members left the team (told as removed, not updated)
     */
    public static void updateMembers(List<SuperTeamMember> members, String tag, boolean removed, boolean notify) {
        SuperTeamDBHelper.saveMembers(members);
        if (notify && !members.isEmpty()) {
            RequestDispatcher.dispatch(tag + (removed ? "/observeMemberRemove" : "/observeMemberUpdate"), members);
        }
    }

    /**
     * Members joined at the time given, which becomes the time tag of the team's member list.
     */
    public static void updateMembersWithTime(List<SuperTeamMember> members, String tag, long time) {
        if (!members.isEmpty()) {
            SuperTeamDBHelper.updateTeamMemberTimeTag(members.get(0).getTeamId(), time);
        }
        updateMembers(members, tag, false, true);
    }
}
