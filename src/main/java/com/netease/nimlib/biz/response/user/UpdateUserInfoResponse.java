/*
 * The answer to this account's own profile updated (UpdateUserInfoRequest): tag 1 the time tag.
 */
package com.netease.nimlib.biz.response.user;

import com.netease.nimlib.biz.response.BaseEvent;
import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.pack.PushPacket;

public class UpdateUserInfoResponse extends BaseEvent {

    public UpdateUserInfoResponse(PacketHeader header, PushPacket packet) {
        super(header, packet);
    }

    public long getTimeTag() {
        return getPacket().getLong(1);
    }
}
