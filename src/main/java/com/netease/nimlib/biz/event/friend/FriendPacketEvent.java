/*
 * The answer to a friend add (1), delete (2) or update (3) this client sent.
 */
package com.netease.nimlib.biz.event.friend;

import com.netease.nimlib.biz.event.BaseEvent;
import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.pack.PushPacket;

public class FriendPacketEvent extends BaseEvent {

    public FriendPacketEvent(PacketHeader header, PushPacket packet) {
        super(header, packet);
    }
}
