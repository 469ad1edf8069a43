/*
 * The answer to a team member query.
 */
package com.netease.nimlib.biz.response.team;

import com.netease.nimlib.biz.response.BaseEvent;
import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.pack.PushPacket;

/**
 * Adds nothing to BaseEvent: its fields are read through getPacket, and the inherited empty
 * unpackBody leaves anything after the tagged body unread.
 */
public class TeamMemberResponse extends BaseEvent {

    public TeamMemberResponse(PacketHeader header, PushPacket packet) {
        super(header, packet);
    }
}
