/*
 * A topic updated on another client, pushed: the topic (the body).
 */
package com.netease.nimlib.biz.event.topic.impl;

import com.netease.nimlib.biz.event.BaseEvent;
import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.pack.PushPacket;

public class UpdateTopicNotify extends BaseEvent {

    public UpdateTopicNotify(PacketHeader header, PushPacket packet) {
        super(header, packet);
    }

    public PushPacket getTopicPacket() {
        return getPacket();
    }
}
