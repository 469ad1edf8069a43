/*
 * The answer to a topic update: the topic as updated (the body, tagged as TopicPacketHelper reads it).
 */
package com.netease.nimlib.biz.event.topic.impl;

import com.netease.nimlib.biz.event.BaseEvent;
import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.pack.PushPacket;

public class UpdateTopicResponse extends BaseEvent {

    public UpdateTopicResponse(PacketHeader header, PushPacket packet) {
        super(header, packet);
    }

    public PushPacket getTopicPacket() {
        return getPacket();
    }
}
