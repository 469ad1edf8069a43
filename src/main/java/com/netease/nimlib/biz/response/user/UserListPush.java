/*
 * Users' profiles, the answer to a UserListRequest: the profiles after the tagged body.
 */
package com.netease.nimlib.biz.response.user;

import com.netease.nimlib.biz.response.BaseEvent;
import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.pack.PacketBuffer;
import com.netease.nimlib.push.packet.pack.PacketUtils;
import com.netease.nimlib.push.packet.pack.PushPacket;

import java.util.List;

public class UserListPush extends BaseEvent {

    /**
     * Null until unpackBody has run; each profile stays an undecoded packet.
     */
    private List<PushPacket> packets;

    public UserListPush(PacketHeader header, PushPacket packet) {
        super(header, packet);
    }

    @Override
    public void unpackBody(PacketBuffer rest) {
        // Keeps the whole list rather than only its first entry, as the list-of-one events do; a
        // second call replaces it.
        packets = PacketUtils.getList(rest);
    }

    public List<PushPacket> getPackets() {
        return packets;
    }
}
