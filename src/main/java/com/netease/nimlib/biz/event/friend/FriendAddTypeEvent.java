/*
 * The way a friend may be added changed: tag 1 the sync time, tag 2 the friend, tag 3 the type.
 */
package com.netease.nimlib.biz.event.friend;

import com.netease.nimlib.biz.event.BaseEvent;
import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.pack.PushPacket;

public class FriendAddTypeEvent extends BaseEvent {

    public FriendAddTypeEvent(PacketHeader header, PushPacket packet) {
        super(header, packet);
    }

    public long getTimestamp() {
        return getPacket().getLong(1);
    }

    public String getAccount() {
        return getPacket().getString(2);
    }

    public int getTypeValue() {
        return getPacket().getInteger(3);
    }
}
