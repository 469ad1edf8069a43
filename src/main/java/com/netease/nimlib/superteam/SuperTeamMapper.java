/*
 * Reads a super team from the tagged fields of a packet.
 */
package com.netease.nimlib.superteam;

import com.netease.nimlib.push.packet.pack.PushPacket;

public final class SuperTeamMapper {

    private SuperTeamMapper() {
    }

    public static SuperTeam fromPacket(PushPacket packet) {
        return SuperTeam.fromJson(packet);
    }
}
