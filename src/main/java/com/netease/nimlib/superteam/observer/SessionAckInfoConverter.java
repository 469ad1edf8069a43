/*
 * A session's read ack as the read receipt of that session: read up to the ack's time.
 */
package com.netease.nimlib.superteam.observer;

import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.msg.model.SessionAckInfo;

public final class SessionAckInfoConverter {

    private SessionAckInfoConverter() {
    }

    public static MessageReceipt convert(SessionAckInfo ackInfo) {
        return new MessageReceipt(ackInfo.getSessionId(), ackInfo.getTime());
    }
}
