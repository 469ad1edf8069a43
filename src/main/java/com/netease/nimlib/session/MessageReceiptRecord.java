/*
 * A P2P session's receipt as the SDK keeps it: the receipt time, the time the server gave it up
 * to (toTime) and the read time, when the server told one. Server records: tag 1 the session,
 * tag 2 toTime, tag 4 the read time.
 */
package com.netease.nimlib.session;

import com.netease.nimlib.push.packet.pack.PushPacket;

public class MessageReceiptRecord {

    public String sessionId;
    public long time;
    public long toTime;
    public Long readTime;

    public MessageReceiptRecord(String sessionId, long time, long toTime, Long readTime) {
        this.sessionId = sessionId;
        this.time = time;
        this.toTime = toTime;
        this.readTime = readTime;
    }

    public static MessageReceiptRecord fromPacket(PushPacket packet) {
        long toTime = packet.getLong(2);
        return new MessageReceiptRecord(packet.getString(1), toTime, toTime, packet.has(4) ? packet.getLong(4) : null);
    }

    @Override
    public String toString() {
        return "{" + sessionId + " time=" + time + " toTime=" + toTime + " readTime=" + readTime + "}";
    }
}
