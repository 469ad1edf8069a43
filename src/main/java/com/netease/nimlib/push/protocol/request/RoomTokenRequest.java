/*
 * Asks the IM server, over the logged-in IM link, for a chat room's link addresses (13-41): the
 * answer (RoomTokenResponse) lists them as "ip:port".
 */
package com.netease.nimlib.push.protocol.request;

import com.netease.nimlib.biz.request.BaseRequest;
import com.netease.nimlib.push.packet.pack.PushPacket;

public class RoomTokenRequest extends BaseRequest {

    private final String roomId;

    public RoomTokenRequest(String roomId) {
        this.roomId = roomId;
    }

    @Override
    public byte getServiceId() {
        return 13;
    }

    @Override
    public byte getCommandId() {
        return 41;
    }

    @Override
    public PushPacket packRequest() {
        return new PushPacket().put(1, roomId);
    }
}
