/*
 * The answer to publishing an event: the fields the server gave it (tag 3 its id, tag 6 its
 * publish time).
 */
package com.netease.nimlib.biz.event.notify;

import com.netease.nimlib.biz.event.BaseEvent;
import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.pack.PushPacket;

public class ResultEvent extends BaseEvent {

    public ResultEvent(PacketHeader header, PushPacket packet) {
        super(header, packet);
    }

    public PushPacket getData() {
        return getPacket();
    }
}
