/*
 * The answer to a read receipt this client sent: tag 1 the latest time the server acks it for.
 */
package com.netease.nimlib.biz.event.message;

import com.netease.nimlib.biz.event.BaseEvent;
import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.pack.PushPacket;

public class SendReceiptEvent extends BaseEvent {

    public SendReceiptEvent(PacketHeader header, PushPacket packet) {
        super(header, packet);
    }

    public long getMaxAck() {
        return getPacket().getLong(1);
    }
}
