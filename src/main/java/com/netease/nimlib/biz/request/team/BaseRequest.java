/*
 * A request about one team's data since a time tag: tag 1 the team, 2 the time tag.
 */
package com.netease.nimlib.biz.request.team;

import com.netease.nimlib.push.packet.pack.PushPacket;

public abstract class BaseRequest extends com.netease.nimlib.biz.request.BaseRequest {

    private String teamId;
    private long timeTag;

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public void setTimeTag(long timeTag) {
        this.timeTag = timeTag;
    }

    @Override
    public PushPacket packRequest() {
        return new PushPacket().put(1, teamId).put(2, timeTag);
    }
}
