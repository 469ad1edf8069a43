/*
 * The teams' members the SDK keeps, by team and account (in memory).
 */
package com.netease.nimlib.team;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class TeamDBHelper {

    private static final Map<String, TeamMember> members = new ConcurrentHashMap<>();

    private TeamDBHelper() {
    }

    public static void saveTeamMember(TeamMember member) {
        members.put(member.getTid() + "/" + member.getAccount(), member);
    }

    /**
     * Null when the account is not a member of the team.
     */
    public static TeamMember queryTeamMember(String tid, String account) {
        return members.get(tid + "/" + account);
    }
}
