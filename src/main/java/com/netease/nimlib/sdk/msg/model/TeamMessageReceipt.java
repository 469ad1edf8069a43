/*
 * A team message's read receipt, as observers get it.
 */
package com.netease.nimlib.sdk.msg.model;

import java.io.Serializable;

/**
 * Reads through to the wrapped TeamMsgAckInfo on each call and shows only its message id and
 * counts; a null info makes every getter throw NullPointerException.
 */
public class TeamMessageReceipt implements Serializable {

    private final TeamMsgAckInfo info;

    public TeamMessageReceipt(TeamMsgAckInfo info) {
        this.info = info;
    }

    public String getMsgId() {
        return info.getMsgId();
    }

    public int getAckCount() {
        return info.getAckCount();
    }

    public int getUnAckCount() {
        return info.getUnAckCount();
    }
}
