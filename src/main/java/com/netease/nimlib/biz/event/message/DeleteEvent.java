/*
 * The P2P and team receipts synced together: tag 1 the P2P sync time, tag 2 the team sync time,
 * then the receipt records after the tagged body.
 */
package com.netease.nimlib.biz.event.message;

import com.netease.nimlib.biz.event.BaseEvent;
import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.pack.PacketBuffer;
import com.netease.nimlib.push.packet.pack.PacketUtils;
import com.netease.nimlib.push.packet.pack.PushPacket;
import com.netease.nimlib.session.MessageReceiptRecord;

import java.util.ArrayList;
import java.util.List;

public class DeleteEvent extends BaseEvent {

    private final List<MessageReceiptRecord> receipts = new ArrayList<>();

    public DeleteEvent(PacketHeader header, PushPacket packet) {
        super(header, packet);
    }

    @Override
    public void unpackBody(PacketBuffer rest) {
        for (PushPacket each : PacketUtils.getList(rest)) {
            receipts.add(MessageReceiptRecord.fromPacket(each));
        }
    }

    public List<MessageReceiptRecord> getReceipts() {
        return receipts;
    }

    public long getSyncTime() {
        return getPacket().getLong(1);
    }

    public long getTeamSyncTime() {
        return getPacket().getLong(2);
    }
}
