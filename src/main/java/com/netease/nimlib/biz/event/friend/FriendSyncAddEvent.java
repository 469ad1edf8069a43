/*
 * A friend added on another client of the account: tag 0 is 1 when tag 1 holds the extension, tag 2 the friend, tag 3 the operation (1 added directly, 3 an application passed, 4 one rejected), tag 4 the postscript.
 */
package com.netease.nimlib.biz.event.friend;

import com.netease.nimlib.biz.event.BaseEvent;
import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.pack.PushPacket;

public class FriendSyncAddEvent extends BaseEvent {

    public FriendSyncAddEvent(PacketHeader header, PushPacket packet) {
        super(header, packet);
    }

    public String getAccount() {
        return getPacket().getString(2);
    }

    public int getOperation() {
        return getPacket().getInteger(3);
    }

    public String getMessage() {
        return getPacket().getString(4);
    }
}
