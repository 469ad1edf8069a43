/*
 * A sync of the friends (5) or of their profiles (6): tag 1 the sync time, then the records after the tagged body.
 */
package com.netease.nimlib.biz.event.friend;

import com.netease.nimlib.biz.event.BaseEvent;
import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.pack.PacketBuffer;
import com.netease.nimlib.push.packet.pack.PacketUtils;
import com.netease.nimlib.push.packet.pack.PushPacket;

import java.util.List;

public class FriendListEvent extends BaseEvent {

    private List<PushPacket> packets;

    public FriendListEvent(PacketHeader header, PushPacket packet) {
        super(header, packet);
    }

    @Override
    public void unpackBody(PacketBuffer rest) {
        packets = PacketUtils.getList(rest);
    }

    public List<PushPacket> getPackets() {
        return packets;
    }

    public long getTimestamp() {
        return getPacket().getLong(1);
    }
}
