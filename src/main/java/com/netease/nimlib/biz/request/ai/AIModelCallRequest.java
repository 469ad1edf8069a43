/*
 * A proxy call to an AI account's model; the body is the call's packet (tag 3 the request id,
 * tag 9 whether the answer streams).
 */
package com.netease.nimlib.biz.request.ai;

import com.netease.nimlib.ai.RequestCache;
import com.netease.nimlib.ai.model.AIRequest;
import com.netease.nimlib.biz.request.BaseRequest;
import com.netease.nimlib.push.packet.pack.PushPacket;

public class AIModelCallRequest extends BaseRequest {

    private final PushPacket packet;

    public AIModelCallRequest(PushPacket packet) {
        this.packet = packet;
    }

    @Override
    public byte getServiceId() {
        return AIServiceIds.SERVICE_ID;
    }

    @Override
    public byte getCommandId() {
        return AIServiceIds.MODEL_CALL;
    }

    /**
     * The call is known to the request cache from the moment it is written, so the pushes of its
     * answer find it; a streamed call's id also goes to the cache's stream ids.
     */
    @Override
    public PushPacket packRequest() {
        String requestId = packet.getString(3);
        RequestCache cache = RequestCache.getInstance();
        cache.putRequest(new AIRequest(requestId), System.currentTimeMillis());
        if (packet.getInt(9) == 1) {
            cache.addToShortCache(requestId);
        }
        return packet;
    }
}
