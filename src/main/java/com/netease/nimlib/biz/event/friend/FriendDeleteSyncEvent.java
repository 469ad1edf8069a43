/*
 * A friend deleted on another client of the account: tag 1 the friend.
 */
package com.netease.nimlib.biz.event.friend;

import com.netease.nimlib.biz.event.BaseEvent;
import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.pack.PushPacket;

public class FriendDeleteSyncEvent extends BaseEvent {

    public FriendDeleteSyncEvent(PacketHeader header, PushPacket packet) {
        super(header, packet);
    }

    public String getAccount() {
        return getPacket().getString(1);
    }
}
