/*
 * A message of a super team pushed to this client (notifications of the team's changes among them).
 */
package com.netease.nimlib.superteam.event;

import com.netease.nimlib.biz.event.team.TeamTalkEvent;
import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.pack.PushPacket;

public class SuperTeamTalkEvent extends TeamTalkEvent {

    public SuperTeamTalkEvent(PacketHeader header, PushPacket packet) {
        super(header, packet);
    }
}
