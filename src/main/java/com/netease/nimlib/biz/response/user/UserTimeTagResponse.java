/*
 * The answer to this account's relation fields updated: tag 1 the time tag.
 */
package com.netease.nimlib.biz.response.user;

import com.netease.nimlib.biz.response.BaseEvent;
import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.pack.PushPacket;

public class UserTimeTagResponse extends BaseEvent {

    public UserTimeTagResponse(PacketHeader header, PushPacket packet) {
        super(header, packet);
    }

    public long getTimeTag() {
        return getPacket().getLong(1);
    }
}
