/*
 * An answer that only says the request was done.
 */
package com.netease.nimlib.biz.event.notify;

import com.netease.nimlib.biz.event.BaseEvent;
import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.pack.PushPacket;

public class BaseAckEvent extends BaseEvent {

    public BaseAckEvent(PacketHeader header, PushPacket packet) {
        super(header, packet);
    }
}
