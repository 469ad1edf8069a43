/*
 * Sends the read receipt of a P2P session: tag 1 the session, tag 2 the time read up to.
 */
package com.netease.nimlib.biz.request.message;

import com.netease.nimlib.biz.request.BaseRequest;
import com.netease.nimlib.push.packet.pack.PushPacket;

public class SendResult extends BaseRequest {

    private final String sessionId;
    private final long time;

    public SendResult(String sessionId, long time) {
        this.sessionId = sessionId;
        this.time = time;
    }

    @Override
    public byte getServiceId() {
        return 7;
    }

    @Override
    public byte getCommandId() {
        return 11;
    }

    @Override
    public PushPacket packRequest() {
        return new PushPacket().put(1, sessionId).put(2, time);
    }

    public String getSessionId() {
        return sessionId;
    }

    public long getTime() {
        return time;
    }
}
