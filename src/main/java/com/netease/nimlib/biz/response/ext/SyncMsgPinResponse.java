/*
 * A session's pins synced: tag 1 the time tag, tag 2 1 when they changed since the one asked
 * for, then the pins after the tagged body (see MsgPinAddedNotify).
 */
package com.netease.nimlib.biz.response.ext;

import com.netease.nimlib.biz.response.BaseEvent;
import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.pack.PacketBuffer;
import com.netease.nimlib.push.packet.pack.PacketUtils;
import com.netease.nimlib.push.packet.pack.PushPacket;
import com.netease.nimlib.session.MsgPinRecord;

import java.util.ArrayList;

public class SyncMsgPinResponse extends BaseEvent {

    private ArrayList<MsgPinRecord> pins;

    public SyncMsgPinResponse(PacketHeader header, PushPacket packet) {
        super(header, packet);
    }

    @Override
    public void unpackBody(PacketBuffer rest) {
        pins = new ArrayList<>();
        for (PushPacket each : PacketUtils.getList(rest)) {
            pins.add(new MsgPinRecord(MsgPinAddedNotify.toMessageKey(each), MsgPinAddedNotify.toPin(each)));
        }
    }

    public long getTimetag() {
        return getPacket().getLong(1);
    }

    public boolean isChanged() {
        return getPacket().getInteger(2) == 1;
    }

    public ArrayList<MsgPinRecord> getPins() {
        return pins;
    }
}
