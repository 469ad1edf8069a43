package com.netease.nimlib.sdk.msg.model;

import java.io.Serializable;

/**
 * The read ack of one session.
 */
public class SessionAckInfo implements Serializable {
    private final String sessionId;

    public SessionAckInfo(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }
}
