/*
 * The super teams the account is in: their validity (false once it left, was kicked or the team
 * was dismissed) and the teams read from notifications.
 */
package com.netease.nimlib.superteam;

import com.netease.nimlib.push.packet.pack.PushPacket;
import com.netease.nimlib.team.TeamInfoParser;
import com.netease.nimlib.v2.team.TeamUpdateHelper;

import org.json.JSONObject;

public final class SuperTeamManager {

    private SuperTeamManager() {
    }

    public static void setTeamValid(String tid, boolean valid) {
        SuperTeamDBHelper.setTeamValid(tid, valid);
    }

    /**
     * Keeps the team as it is now, without telling the observers (the account is leaving it).
     */
    public static void updateTeamTag(SuperTeam team, String tag) {
        SuperTeamDBHelper.saveTeam(team);
    }

    public static PushPacket parseTeamJson(JSONObject tinfo) {
        return TeamInfoParser.parseTeam(tinfo);
    }

    /**
     * The team kept (a new one when none is) with the fields given; with save, kept and told to the
     * observers of the tag.
     */
    public static SuperTeam buildTeam(String tid, PushPacket fields, String tag, boolean save) {
        SuperTeam team = SuperTeamDBHelper.querySuperTeam(tid);
        if (team == null) {
            team = new SuperTeam();
        }
        team.apply(fields);
        team.setId(tid);
        if (save) {
            TeamUpdateHelper.updateTeamInfo(team, tag, true);
        }
        return team;
    }
}
