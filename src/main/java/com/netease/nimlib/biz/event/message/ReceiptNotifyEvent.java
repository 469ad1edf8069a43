/*
 * The other side of a P2P session read it: tag 1 the session, tag 2 the time read up to, tag 3
 * the last message read, tag 4 the read time (when told).
 */
package com.netease.nimlib.biz.event.message;

import com.netease.nimlib.biz.event.BaseEvent;
import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.pack.PushPacket;

public class ReceiptNotifyEvent extends BaseEvent {

    public ReceiptNotifyEvent(PacketHeader header, PushPacket packet) {
        super(header, packet);
    }

    public String getSessionId() {
        return getPacket().getString(1);
    }

    public long getToTime() {
        return getPacket().getLong(2);
    }

    public String getUuid() {
        return getPacket().getString(3);
    }

    public Long getReadTime() {
        return getPacket().has(4) ? getPacket().getLong(4) : null;
    }
}
