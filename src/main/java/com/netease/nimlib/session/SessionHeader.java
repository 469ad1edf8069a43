/*
 * A session as an ack names it: tag 1 the session type, tag 2 the session id, tag 3 the time it
 * is read up to.
 */
package com.netease.nimlib.session;

import com.netease.nimlib.push.packet.pack.PushPacket;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public final class SessionHeader {

    private final String sessionId;
    private final SessionTypeEnum sessionType;
    private final long time;

    private SessionHeader(String sessionId, SessionTypeEnum sessionType, long time) {
        this.sessionId = sessionId;
        this.sessionType = sessionType;
        this.time = time;
    }

    public static SessionHeader from(PushPacket packet) {
        return new SessionHeader(packet.getString(2), SessionTypeEnum.typeOfValue(packet.getInteger(1)), packet.getLong(3));
    }

    public String getSessionId() {
        return sessionId;
    }

    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    public long getTime() {
        return time;
    }
}
