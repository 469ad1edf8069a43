/*
 * A friend deleted on another client of the account: tag 1 the friend, tag 2 the delete options.
 */
package com.netease.nimlib.biz.response.user;

import com.netease.nimlib.biz.response.BaseEvent;
import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.pack.PushPacket;

public class FriendDeleteResponse extends BaseEvent {

    public FriendDeleteResponse(PacketHeader header, PushPacket packet) {
        super(header, packet);
    }

    public String getAccount() {
        return getPacket().getString(1);
    }

    public String getOptions() {
        return getPacket().getString(2);
    }
}
