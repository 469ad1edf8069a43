/*
 * This account removed from a friend's list: tag 1 the sync time, tag 2 the friend.
 */
package com.netease.nimlib.biz.event.friend;

import com.netease.nimlib.biz.event.BaseEvent;
import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.pack.PushPacket;

public class FriendRemovedEvent extends BaseEvent {

    public FriendRemovedEvent(PacketHeader header, PushPacket packet) {
        super(header, packet);
    }

    public long getTimestamp() {
        return getPacket().getLong(1);
    }

    public String getAccount() {
        return getPacket().getString(2);
    }
}
