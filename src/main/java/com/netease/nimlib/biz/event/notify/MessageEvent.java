/*
 * The answer to an unsubscription: its tagged body.
 */
package com.netease.nimlib.biz.event.notify;

import com.netease.nimlib.biz.event.BaseEvent;
import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.pack.PushPacket;

public class MessageEvent extends BaseEvent {

    public MessageEvent(PacketHeader header, PushPacket packet) {
        super(header, packet);
    }

    /**
     * Returns getPacket() itself. This event reads no tag of its own, so callers take the
     * unsubscription's fields straight from that packet.
     */
    public PushPacket getData() {
        return getPacket();
    }
}
