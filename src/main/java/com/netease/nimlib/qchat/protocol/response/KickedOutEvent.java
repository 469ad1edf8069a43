/*
 * Pushed when this client is kicked out: 1 the reason, 2 the device that kicked it.
 */
package com.netease.nimlib.qchat.protocol.response;

import com.netease.nimlib.biz.event.BaseEvent;
import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.pack.PushPacket;

public class KickedOutEvent extends BaseEvent {

    public KickedOutEvent(PacketHeader header, PushPacket packet) {
        super(header, packet);
    }

    public int getReason() {
        return getPacket().getInteger(1);
    }

    public String getFromDevice() {
        return getPacket().getString(2);
    }

    @Override
    public String toString() {
        return "KickedOutEvent{reason=" + getReason() + ", from=" + getFromDevice() + "}";
    }
}
