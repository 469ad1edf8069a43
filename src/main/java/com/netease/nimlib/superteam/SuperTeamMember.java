/*
 * One member of a super team as the SDK keeps it.
 */
package com.netease.nimlib.superteam;

import com.netease.nimlib.sdk.team.constant.TeamMemberType;

/**
 * A plain value holder: each setter stores its argument unchanged, with no checks, and each getter
 * returns the field as last set. Fields not yet set keep Java defaults: 0, null or false.
 */
public class SuperTeamMember {

    private String teamId;
    private String account;
    /**
     * Starts as Normal, so a member whose type was never set still reads as Normal. setType stores
     * whatever it gets, null included.
     */
    private TeamMemberType type = TeamMemberType.Normal;
    /**
     * Starts at 0, so a freshly built member reads as not in the team until setStatus(1) is
     * called. It has no getter; isInTeam is the only way to read it.
     */
    private int status;
    private long joinTime;
    private long updateTime;
    private String inviter;
    /**
     * Boxed, unlike joinTime and updateTime, so it can hold null for "not set" where those two
     * read 0.
     */
    private Long timeTag;
    private boolean mute;

    public String getTeamId() {
        return teamId;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public TeamMemberType getType() {
        return type;
    }

    public void setType(TeamMemberType type) {
        this.type = type;
    }

    /**
     * 1 while in the team, 0 once left or removed.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * True only for exactly 1. Any other value counts as out of the team: 0, 2 or -1 all give
     * false.
     */
    public boolean isInTeam() {
        return status == 1;
    }

    public long getJoinTime() {
        return joinTime;
    }

    public void setJoinTime(long joinTime) {
        this.joinTime = joinTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getInviter() {
        return inviter;
    }

    public void setInviter(String inviter) {
        this.inviter = inviter;
    }

    public Long getTimeTag() {
        return timeTag;
    }

    public void setTimeTag(Long timeTag) {
        this.timeTag = timeTag;
    }

    public boolean isMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }
}
