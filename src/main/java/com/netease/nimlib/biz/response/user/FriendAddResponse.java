/*
 * A friend added on another client of the account: tag 1 the friend, tag 2 the extension.
 */
package com.netease.nimlib.biz.response.user;

import com.netease.nimlib.biz.response.BaseEvent;
import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.pack.PushPacket;

public class FriendAddResponse extends BaseEvent {

    public FriendAddResponse(PacketHeader header, PushPacket packet) {
        super(header, packet);
    }

    public String getAccount() {
        return getPacket().getString(1);
    }

    public String getExtra() {
        return getPacket().getString(2);
    }
}
