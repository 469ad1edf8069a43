/*
 * One member of a team as the SDK keeps it.
 */
package com.netease.nimlib.team;

import com.netease.nimlib.sdk.team.constant.TeamMemberType;

/**
 * Team id and account are fixed at construction; only the member type changes after that.
 */
public class TeamMember {

    private final String tid;
    private final String account;
    /**
     * Starts as Normal for every new member; setType stores whatever it is given, null included.
     */
    private TeamMemberType type = TeamMemberType.Normal;

    public TeamMember(String tid, String account) {
        this.tid = tid;
        this.account = account;
    }

    public String getTid() {
        return tid;
    }

    public String getAccount() {
        return account;
    }

    public TeamMemberType getType() {
        return type;
    }

    public void setType(TeamMemberType type) {
        this.type = type;
    }
}
