/*
 * The black and mute list sync: tag 1 the time tag, then the relation records after the tagged
 * body.
 */
package com.netease.nimlib.biz.response.user;

import com.netease.nimlib.biz.response.BaseEvent;
import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.pack.PacketBuffer;
import com.netease.nimlib.push.packet.pack.PacketUtils;
import com.netease.nimlib.push.packet.pack.PushPacket;

import java.util.List;

public class UserListResponse extends BaseEvent {

    private List<PushPacket> packets;

    public UserListResponse(PacketHeader header, PushPacket packet) {
        super(header, packet);
    }

    @Override
    public void unpackBody(PacketBuffer rest) {
        packets = PacketUtils.getList(rest);
    }

    public List<PushPacket> getPackets() {
        return packets;
    }

    public long getTimeTag() {
        return getPacket().getLong(1);
    }
}
