/*
 * Stops a streamed answer: tag 2 the request id, 3 the chunk type, 4 the app key, 6 the AI
 * account.
 */
package com.netease.nimlib.biz.request.ai;

import com.netease.nimlib.biz.request.BaseRequest;
import com.netease.nimlib.push.packet.pack.PushPacket;

public class AIStreamStopRequest extends BaseRequest {

    private final PushPacket packet;

    public AIStreamStopRequest(PushPacket packet) {
        this.packet = packet;
    }

    @Override
    public byte getServiceId() {
        return AIServiceIds.SERVICE_ID;
    }

    @Override
    public byte getCommandId() {
        return AIServiceIds.STREAM_STOP;
    }

    @Override
    public PushPacket packRequest() {
        return packet;
    }
}
