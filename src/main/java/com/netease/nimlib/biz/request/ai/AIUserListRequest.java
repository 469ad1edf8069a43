/*
 * Asks the server for the AI accounts of the app.
 */
package com.netease.nimlib.biz.request.ai;

import com.netease.nimlib.biz.request.BaseRequest;
import com.netease.nimlib.push.packet.pack.PushPacket;

/**
 * Sends under the AI service id with the user-list command; the body is the packet given to the
 * constructor, unchanged, so its tags come from whoever builds the request.
 */
public class AIUserListRequest extends BaseRequest {

    private final PushPacket packet;

    public AIUserListRequest(PushPacket packet) {
        this.packet = packet;
    }

    @Override
    public byte getServiceId() {
        return AIServiceIds.SERVICE_ID;
    }

    @Override
    public byte getCommandId() {
        return AIServiceIds.USER_LIST;
    }

    @Override
    public PushPacket packRequest() {
        // The same packet object is returned on every call, so a change made to it after
        // construction also goes out.
        return packet;
    }
}
