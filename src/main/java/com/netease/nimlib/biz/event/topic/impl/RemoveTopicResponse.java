/*
 * The answer to a topic removal; the topics removed are the request's.
 */
package com.netease.nimlib.biz.event.topic.impl;

import com.netease.nimlib.biz.event.BaseEvent;
import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.pack.PushPacket;

public class RemoveTopicResponse extends BaseEvent {

    public RemoveTopicResponse(PacketHeader header, PushPacket packet) {
        super(header, packet);
    }
}
