/*
 * Holds the single time value read from tag 1 of a push packet, shown only through toString.
 */
package com.netease.nimlib.qchat.model;

import com.netease.nimlib.push.packet.pack.PushPacket;

public class QChatAutoSubscribeResult {
    private final long time;

    public QChatAutoSubscribeResult(final PushPacket packet) {
        time = packet.getLong(1);
    }

    @Override
    public String toString() {
        return "QChatAutoSubscribeResult{" +
                "time=" + time +
                '}';
    }
}
