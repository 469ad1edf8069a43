/*
 * A team as the V2 API gives it.
 */
package com.netease.nimlib.sdk.v2.team.model;

public class V2NIMTeam {

    private final String teamId;
    private final String name;
    private final String ownerAccountId;
    private final int memberCount;
    private final boolean validTeam;

    public V2NIMTeam(String teamId, String name, String ownerAccountId, int memberCount, boolean validTeam) {
        this.teamId = teamId;
        this.name = name;
        this.ownerAccountId = ownerAccountId;
        this.memberCount = memberCount;
        this.validTeam = validTeam;
    }

    public String getTeamId() {
        return teamId;
    }

    public String getName() {
        return name;
    }

    public String getOwnerAccountId() {
        return ownerAccountId;
    }

    public int getMemberCount() {
        return memberCount;
    }

    /**
     * False once the account is no longer in the team.
     */
    public boolean isValidTeam() {
        return validTeam;
    }
}
