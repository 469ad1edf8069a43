/*
 * Topics removed on another client, pushed: after the body, one packet a topic (tag 1 the
 * conversation type, 2 the target, 3 the topic id, 4 or else 9 the create time).
 */
package com.netease.nimlib.biz.event.topic.impl;

import com.netease.nimlib.biz.event.BaseEvent;
import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.pack.PacketBuffer;
import com.netease.nimlib.push.packet.pack.PacketUtils;
import com.netease.nimlib.push.packet.pack.PushPacket;

import java.util.List;

public class RemoveTopicNotify extends BaseEvent {

    private List<PushPacket> topicPackets;

    public RemoveTopicNotify(PacketHeader header, PushPacket packet) {
        super(header, packet);
    }

    @Override
    public void unpackBody(PacketBuffer rest) {
        topicPackets = PacketUtils.getList(rest);
    }

    public List<PushPacket> getTopicPackets() {
        return topicPackets;
    }
}
