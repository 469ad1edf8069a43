/*
 * The answer to a team command: the team's changed fields, when the server sends them.
 */
package com.netease.nimlib.biz.response.team;

import com.netease.nimlib.biz.response.BaseEvent;
import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.pack.PushPacket;

public class TeamSetResponse extends BaseEvent {

    public TeamSetResponse(PacketHeader header, PushPacket packet) {
        super(header, packet);
    }

    /**
     * Null when the answer carries no fields.
     */
    @Override
    public PushPacket getPacket() {
        PushPacket packet = super.getPacket();
        return packet == null || packet.size() == 0 ? null : packet;
    }
}
