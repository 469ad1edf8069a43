/*
 * The super teams and their members the SDK keeps (in memory, like the teams' members), with the
 * time tag of each team's member list.
 */
package com.netease.nimlib.superteam;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SuperTeamDBHelper {

    private static final Map<String, SuperTeam> teams = new ConcurrentHashMap<>();
    private static final Map<String, SuperTeamMember> members = new ConcurrentHashMap<>();
    private static final Map<String, Long> memberTimeTags = new ConcurrentHashMap<>();

    private SuperTeamDBHelper() {
    }

    public static void saveTeam(SuperTeam team) {
        teams.put(team.getId(), team);
    }

    /**
     * Null when the team is not kept.
     */
    public static SuperTeam querySuperTeam(String tid) {
        return tid == null ? null : teams.get(tid);
    }

    /**
     * The team as the account sees it: null unless the account is in it.
     */
    public static SuperTeam queryTeam(String tid, String account) {
        SuperTeamMember member = queryTeamMember(tid, account);
        return member != null && member.isInTeam() ? querySuperTeam(tid) : null;
    }

    public static void setTeamValid(String tid, boolean valid) {
        SuperTeam team = querySuperTeam(tid);
        if (team != null) {
            team.setValidFlag(valid ? 1 : 0);
        }
    }

    public static void saveMembers(List<SuperTeamMember> list) {
        for (SuperTeamMember member : list) {
            members.put(key(member.getTeamId(), member.getAccount()), member);
        }
    }

    /**
     * Null when the account was never a member of the team.
     */
    public static SuperTeamMember queryTeamMember(String tid, String account) {
        return tid == null || account == null ? null : members.get(key(tid, account));
    }

    /**
     * The members kept of the accounts, each once.
     */
    public static List<SuperTeamMember> queryMemberByIds(String tid, List<String> accounts) {
        List<SuperTeamMember> list = new ArrayList<>();
        if (accounts != null) {
            for (String account : new java.util.LinkedHashSet<>(accounts)) {
                SuperTeamMember member = queryTeamMember(tid, account);
                if (member != null) {
                    list.add(member);
                }
            }
        }
        return list;
    }

    public static void updateTeamMemberTimeTag(String tid, long timeTag) {
        memberTimeTags.put(tid, timeTag);
    }

    private static String key(String tid, String account) {
        return tid + "/" + account;
    }
}
