/*
 * The session id sync: tag 1 the time tag, tag 2 the session id, tag 3 when it expires.
 */
package com.netease.nimlib.biz.response.sync;

import com.netease.nimlib.biz.SessionRecord;
import com.netease.nimlib.biz.response.BaseEvent;
import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.pack.PushPacket;

public class SessionSyncResponse extends BaseEvent {

    public SessionSyncResponse(PacketHeader header, PushPacket packet) {
        super(header, packet);
    }

    public long getTimeTag() {
        return getPacket().getLong(1);
    }

    public SessionRecord getSession() {
        return new SessionRecord(getPacket().getString(2), getPacket().getLong(3));
    }
}
