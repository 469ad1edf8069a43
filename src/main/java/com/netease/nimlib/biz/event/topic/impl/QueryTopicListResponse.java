/*
 * The answer to a topic list query: the body holds tag 1 the total count, 2 whether there are
 * more (1), 3 the next page's token; the topics follow, one packet each.
 */
package com.netease.nimlib.biz.event.topic.impl;

import com.netease.nimlib.biz.event.BaseEvent;
import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.pack.PacketBuffer;
import com.netease.nimlib.push.packet.pack.PacketUtils;
import com.netease.nimlib.push.packet.pack.PushPacket;

import java.util.List;

public class QueryTopicListResponse extends BaseEvent {

    private List<PushPacket> topicPackets;

    public QueryTopicListResponse(PacketHeader header, PushPacket packet) {
        super(header, packet);
    }

    @Override
    public void unpackBody(PacketBuffer rest) {
        topicPackets = PacketUtils.getList(rest);
    }

    public List<PushPacket> getTopicPackets() {
        return topicPackets;
    }

    public int getTotalCount() {
        return getPacket().getInteger(1);
    }

    public boolean hasMore() {
        return getPacket().getInteger(2) == 1;
    }

    /**
     * Null on the last page.
     */
    public String getNextToken() {
        return getPacket().has(3) ? getPacket().getString(3) : null;
    }
}
