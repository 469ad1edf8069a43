/*
 * The own user's info sync: tag 1 the time tag; the user's record, when it changed, follows the
 * tagged body as a list of one.
 */
package com.netease.nimlib.biz.response.user;

import com.netease.nimlib.biz.response.BaseEvent;
import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.pack.PacketBuffer;
import com.netease.nimlib.push.packet.pack.PacketUtils;
import com.netease.nimlib.push.packet.pack.PushPacket;

import java.util.List;

public class UserSyncResponse extends BaseEvent {

    private PushPacket record;

    public UserSyncResponse(PacketHeader header, PushPacket packet) {
        super(header, packet);
    }

    @Override
    public void unpackBody(PacketBuffer rest) {
        List<PushPacket> list = PacketUtils.getList(rest);
        record = list.isEmpty() ? null : list.get(0);
    }

    /**
     * The user's record; null when it did not change.
     */
    @Override
    public PushPacket getPacket() {
        return record;
    }

    public long getTimeTag() {
        return super.getPacket().getLong(1);
    }
}
