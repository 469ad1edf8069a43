/*
 * The answer to RoomLinkRequest: tag 1 holds the address-lookup JSON.
 */
package com.netease.nimlib.push.protocol.response;

import com.netease.nimlib.biz.response.BaseEvent;
import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.pack.PushPacket;

public class RoomLinkResponse extends BaseEvent {

    public RoomLinkResponse(PacketHeader header, PushPacket packet) {
        super(header, packet);
    }

    /**
     * The lookup JSON from tag 1. It is null when the event carries no packet or the packet has no
     * tag 1.
     */
    public String getBody() {
        return getPacket() == null ? null : getPacket().getString(1);
    }
}
