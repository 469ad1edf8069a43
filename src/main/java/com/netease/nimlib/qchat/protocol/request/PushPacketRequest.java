/*
 * Hands the server a ready body (the V2 core's online report); local requests are the SDK's own.
 */
package com.netease.nimlib.qchat.protocol.request;

import com.netease.nimlib.biz.request.BaseRequest;
import com.netease.nimlib.push.packet.pack.PushPacket;
import com.netease.nimlib.qchat.link.QChatLinkHelper;

public class PushPacketRequest extends BaseRequest {

    private final PushPacket packet;

    public PushPacketRequest(PushPacket packet, boolean fromLocal) {
        this.packet = packet;
        setFromLocal(fromLocal);
    }

    @Override
    public byte getServiceId() {
        return QChatLinkHelper.SERVICE_ID;
    }

    @Override
    public byte getCommandId() {
        return QChatLinkHelper.CMD_PUSH_PACKET;
    }

    @Override
    public PushPacket packRequest() {
        return packet;
    }
}
