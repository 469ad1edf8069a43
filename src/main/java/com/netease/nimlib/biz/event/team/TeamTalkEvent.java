/*
 * A message of a team pushed to this client: the message's tagged body (as MessageConverter2
 * reads it).
 */
package com.netease.nimlib.biz.event.team;

import com.netease.nimlib.biz.event.BaseEvent;
import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.pack.PushPacket;

public class TeamTalkEvent extends BaseEvent {

    public TeamTalkEvent(PacketHeader header, PushPacket packet) {
        super(header, packet);
    }

    @Override
    public boolean isTeamEvent() {
        return true;
    }
}
