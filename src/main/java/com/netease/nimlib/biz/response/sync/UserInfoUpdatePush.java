/*
 * The own user's config pushed by the server: tag 1 the time tag; the profile, when there
 * is one, follows the tagged body as a list of one.
 */
package com.netease.nimlib.biz.response.sync;

import com.netease.nimlib.biz.response.BaseEvent;
import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.pack.PacketBuffer;
import com.netease.nimlib.push.packet.pack.PacketUtils;
import com.netease.nimlib.push.packet.pack.PushPacket;

import java.util.List;

public class UserInfoUpdatePush extends BaseEvent {

    private PushPacket data;

    public UserInfoUpdatePush(PacketHeader header, PushPacket packet) {
        super(header, packet);
    }

    @Override
    public void unpackBody(PacketBuffer rest) {
        List<PushPacket> list = PacketUtils.getList(rest);
        data = list.isEmpty() ? null : list.get(0);
    }

    public PushPacket getData() {
        return data;
    }

    public long getTimeTag() {
        return getPacket().getLong(1);
    }
}
