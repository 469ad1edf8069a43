/*
 * What names one message: its session type, sender, receiver (an account or a team), time,
 * server id and client uuid.
 */
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.Serializable;

/**
 * Holds the six values only; it overrides neither equals nor hashCode, so two keys with equal
 * values are still different keys to equals and in a HashMap.
 */
public class MessageKey implements Serializable {

    private final SessionTypeEnum sessionType;
    private final String fromAccount;
    private final String toAccount;
    private final long time;
    private final long serverId;
    private final String uuid;

    /**
     * Takes the six values in field order and checks none of them, so a null session type or
     * account is kept and returned as is.
     */
    public MessageKey(SessionTypeEnum sessionType, String fromAccount, String toAccount, long time, long serverId, String uuid) {
        this.sessionType = sessionType;
        this.fromAccount = fromAccount;
        this.toAccount = toAccount;
        this.time = time;
        this.serverId = serverId;
        this.uuid = uuid;
    }

    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    public String getToAccount() {
        return toAccount;
    }

    public long getTime() {
        return time;
    }

    public long getServerId() {
        return serverId;
    }

    public String getUuid() {
        return uuid;
    }
}
