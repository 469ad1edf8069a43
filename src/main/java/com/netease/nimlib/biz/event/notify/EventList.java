/*
 * The answer to a subscription or its query: the subscriptions' bodies after the tagged body.
 */
package com.netease.nimlib.biz.event.notify;

import com.netease.nimlib.biz.event.BaseEvent;
import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.pack.PacketBuffer;
import com.netease.nimlib.push.packet.pack.PacketUtils;
import com.netease.nimlib.push.packet.pack.PushPacket;

import java.util.List;

public class EventList extends BaseEvent {

    private List<PushPacket> packets;

    public EventList(PacketHeader header, PushPacket packet) {
        super(header, packet);
    }

    @Override
    public void unpackBody(PacketBuffer rest) {
        packets = PacketUtils.getList(rest);
    }

    public List<PushPacket> getData() {
        return packets;
    }
}
