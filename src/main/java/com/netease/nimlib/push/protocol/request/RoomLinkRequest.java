/*
 * Asks the IM server, over the logged-in IM link, for a chat room's addresses (13-42): the answer
 * (RoomLinkResponse) holds the same JSON as the chat-room address lookup.
 */
package com.netease.nimlib.push.protocol.request;

import com.netease.nimlib.biz.request.BaseRequest;
import com.netease.nimlib.push.packet.pack.PushPacket;

public class RoomLinkRequest extends BaseRequest {

    private final String roomId;

    public RoomLinkRequest(String roomId) {
        this.roomId = roomId;
    }

    @Override
    public byte getServiceId() {
        return 13;
    }

    @Override
    public byte getCommandId() {
        return 42;
    }

    @Override
    public PushPacket packRequest() {
        return new PushPacket().put(1, roomId);
    }
}
