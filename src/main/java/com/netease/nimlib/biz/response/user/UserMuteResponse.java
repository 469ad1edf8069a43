/*
 * A relation (mute or black flag) changed on another client: the record's fields follow the
 * tagged body as a list of one.
 */
package com.netease.nimlib.biz.response.user;

import com.netease.nimlib.biz.response.BaseEvent;
import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.pack.PacketBuffer;
import com.netease.nimlib.push.packet.pack.PacketUtils;
import com.netease.nimlib.push.packet.pack.PushPacket;

import java.util.List;

public class UserMuteResponse extends BaseEvent {

    private PushPacket fields;

    public UserMuteResponse(PacketHeader header, PushPacket packet) {
        super(header, packet);
    }

    @Override
    public void unpackBody(PacketBuffer rest) {
        List<PushPacket> list = PacketUtils.getList(rest);
        fields = list.isEmpty() ? null : list.get(0);
    }

    public PushPacket getFields() {
        return fields;
    }
}
