/*
 * The answer to creating a topic with its first message: the body is the topic created, the
 * message sent follows (a list of one packet: 7 its time, 12 its server id, 45 the anti-spam
 * result, 61 its own code, 68 its topic tag, 112 the team ack).
 */
package com.netease.nimlib.biz.event.topic.impl;

import com.netease.nimlib.biz.event.BaseEvent;
import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.pack.PacketBuffer;
import com.netease.nimlib.push.packet.pack.PacketUtils;
import com.netease.nimlib.push.packet.pack.PushPacket;

import java.util.List;

public class CreateTopicAndSendMessageResponse extends BaseEvent {

    private PushPacket messagePacket;

    public CreateTopicAndSendMessageResponse(PacketHeader header, PushPacket packet) {
        super(header, packet);
    }

    @Override
    public void unpackBody(PacketBuffer rest) {
        List<PushPacket> list = PacketUtils.getList(rest);
        messagePacket = list.isEmpty() ? null : list.get(0);
    }

    /**
     * Null when the topic was not created.
     */
    public PushPacket getTopicPacket() {
        return getPacket().size() == 0 ? null : getPacket();
    }

    public PushPacket getMessagePacket() {
        return messagePacket;
    }
}
