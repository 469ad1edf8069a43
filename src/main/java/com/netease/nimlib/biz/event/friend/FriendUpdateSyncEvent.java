/*
 * A friend updated on another client of the account: the tagged body holds the friend's fields (see FriendInfo).
 */
package com.netease.nimlib.biz.event.friend;

import com.netease.nimlib.biz.event.BaseEvent;
import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.pack.PushPacket;

public class FriendUpdateSyncEvent extends BaseEvent {

    public FriendUpdateSyncEvent(PacketHeader header, PushPacket packet) {
        super(header, packet);
    }

    public PushPacket getUpdateData() {
        return getPacket();
    }
}
