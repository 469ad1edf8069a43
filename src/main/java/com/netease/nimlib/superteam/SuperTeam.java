/*
 * A super team as the SDK keeps it. Read from a team's tagged fields (the tinfo of a notification,
 * keys the tags): 1 the team id, 3 the name, 4 the owner, 9 the member count, 12 the update time.
 */
package com.netease.nimlib.superteam;

import com.netease.nimlib.push.packet.pack.PushPacket;
import com.netease.nimlib.team.TeamImpl;

public class SuperTeam extends TeamImpl {

    private String owner;
    private int status;

    public static SuperTeam fromJson(PushPacket fields) {
        SuperTeam team = new SuperTeam();
        team.apply(fields);
        return team;
    }

    /**
     * Takes the fields present; the others stay as they are.
     */
    public void apply(PushPacket fields) {
        if (fields.has(1)) {
            setId(fields.getString(1));
        }
        if (fields.has(3)) {
            setName(fields.getString(3));
        }
        if (fields.has(4)) {
            setOwner(fields.getString(4));
        }
        if (fields.has(9)) {
            setMemberCount(fields.getInteger(9));
        }
        if (fields.has(12)) {
            setUpdateTime(fields.getLong(12));
        }
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    /**
     * 1 while the team exists.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * False once the account left the team, was kicked or the team was dismissed.
     */
    public boolean isMyTeam() {
        return getValidFlag() == 1;
    }
}
