/*
 * An event from the server (a push, a sync or the answer to a request), read from its packet.
 */
package com.netease.nimlib.biz.event;

import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.pack.PushPacket;

public class BaseEvent extends com.netease.nimlib.biz.response.BaseEvent {

    public BaseEvent(PacketHeader header, PushPacket packet) {
        super(header, packet);
    }

    public PacketHeader getContext() {
        return getHeader();
    }
}
