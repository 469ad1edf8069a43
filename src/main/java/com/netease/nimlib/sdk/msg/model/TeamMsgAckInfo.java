/*
 * The read counts of one team message: how many of its team have read it and how many not.
 */
package com.netease.nimlib.sdk.msg.model;

import java.io.Serializable;

public class TeamMsgAckInfo implements Serializable {

    private final String teamId;
    private final String msgId;
    private final String serverId;
    private final int ackCount;
    private final int unAckCount;

    public TeamMsgAckInfo(String teamId, String msgId, String serverId, int ackCount, int unAckCount) {
        this.teamId = teamId;
        this.msgId = msgId;
        this.serverId = serverId;
        this.ackCount = ackCount;
        this.unAckCount = unAckCount;
    }

    public String getMsgId() {
        return msgId;
    }

    public int getAckCount() {
        return ackCount;
    }

    public int getUnAckCount() {
        return unAckCount;
    }
}
