/*
 * Syncs a session's pins (service 23, command 21): tag 1 the session type, tag 2 the session id, tag 3 the time tag synced up to.
 */
package com.netease.nimlib.biz.request.ext;

import com.netease.nimlib.biz.request.BaseRequest;
import com.netease.nimlib.push.packet.pack.PushPacket;

public class SyncMsgPinRequest extends BaseRequest {

    private final int sessionType;
    private final String sessionId;
    private final long timetag;

    public SyncMsgPinRequest(int sessionType, String sessionId, long timetag) {
        this.sessionType = sessionType;
        this.sessionId = sessionId;
        this.timetag = timetag;
    }

    @Override
    public byte getServiceId() {
        return 23;
    }

    @Override
    public byte getCommandId() {
        return 21;
    }

    @Override
    public PushPacket packRequest() {
        return new PushPacket().put(1, sessionType).put(2, sessionId).put(3, timetag);
    }

    public String getSessionId() {
        return sessionId;
    }
}
