/*
 * The answer to a session ack: tag 1 the server's detail, then the sessions it acked after the
 * tagged body (see SessionHeader).
 */
package com.netease.nimlib.biz.response.session;

import com.netease.nimlib.biz.response.BaseEvent;
import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.pack.PacketBuffer;
import com.netease.nimlib.push.packet.pack.PacketUtils;
import com.netease.nimlib.push.packet.pack.PushPacket;

import java.util.List;

public class SessionAckPacket extends BaseEvent {

    private List<PushPacket> ackList;

    public SessionAckPacket(PacketHeader header, PushPacket packet) {
        super(header, packet);
    }

    @Override
    public void unpackBody(PacketBuffer rest) {
        ackList = PacketUtils.getList(rest);
    }

    public List<PushPacket> getAckList() {
        return ackList;
    }

    public String getDetail() {
        return getPacket().getString(1);
    }
}
