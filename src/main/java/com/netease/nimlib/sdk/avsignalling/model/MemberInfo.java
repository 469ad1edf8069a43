/*
 * A member of a signalling channel: the account, its uid in the channel and when it joined.
 */
package com.netease.nimlib.sdk.avsignalling.model;

public class MemberInfo {

    private final String accountId;
    private final long uid;
    private final long joinTime;

    public MemberInfo(String accountId, long uid, long joinTime) {
        this.accountId = accountId;
        this.uid = uid;
        this.joinTime = joinTime;
    }

    public String getAccountId() {
        return accountId;
    }

    public long getUid() {
        return uid;
    }

    public long getJoinTime() {
        return joinTime;
    }
}
