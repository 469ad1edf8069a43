/*
 * Immutable record of one session's id, type and read-up-to time; the one-argument constructor
 * fills in P2P and time 0.
 */
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.Serializable;

/**
 * The read ack of one session.
 */
public class SessionAckInfo implements Serializable {
    private final String sessionId;
    private final SessionTypeEnum sessionType;
    private final long time;

    public SessionAckInfo(String sessionId) {
        this(sessionId, SessionTypeEnum.P2P, 0);
    }

    /**
     * No checks are made: a null sessionType is stored and returned unchanged.
     */
    public SessionAckInfo(String sessionId, SessionTypeEnum sessionType, long time) {
        this.sessionId = sessionId;
        this.sessionType = sessionType;
        this.time = time;
    }

    public String getSessionId() {
        return sessionId;
    }

    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    /**
     * The time the session is read up to.
     */
    public long getTime() {
        return time;
    }
}
