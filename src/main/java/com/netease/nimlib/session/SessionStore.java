/*
 * The times the sessions are acked (read) up to, by session type and id (in memory), with the
 * server's detail of the ack when kept.
 */
package com.netease.nimlib.session;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SessionStore {

    private static final Map<String, Long> ackTimes = new ConcurrentHashMap<>();
    private static final Map<String, String> ackDetails = new ConcurrentHashMap<>();

    private SessionStore() {
    }

    private static String key(String sessionId, SessionTypeEnum sessionType) {
        return sessionType + "/" + sessionId;
    }

    public static void saveAckTime(String sessionId, SessionTypeEnum sessionType, long time) {
        ackTimes.put(key(sessionId, sessionType), time);
    }

    public static void saveAckDetail(String sessionId, SessionTypeEnum sessionType, long time, String detail) {
        ackDetails.put(key(sessionId, sessionType), time + " " + (detail == null ? "" : detail));
    }

    /**
     * 0 when the session was never acked.
     */
    public static long getAckTime(String sessionId, SessionTypeEnum sessionType) {
        Long time = ackTimes.get(key(sessionId, sessionType));
        return time == null ? 0 : time;
    }
}
