/*
 * A conversation sync notify (service 28, command 21): the notify's tagged body, then the list of
 * the conversations' synced data (tag 1 the conversation id). Read from a packet the registry
 * hands on, or whole from a buffer (the online sync a message carries).
 */
package com.netease.nimlib.v2.protocol.notify;

import com.netease.nimlib.biz.response.BaseEvent;
import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.pack.PacketBuffer;
import com.netease.nimlib.push.packet.pack.PacketUtils;
import com.netease.nimlib.push.packet.pack.PushPacket;

import java.util.ArrayList;
import java.util.List;

public class ConversationSyncNotify extends BaseEvent {

    private PushPacket notifyProperty;
    private List<PushPacket> dataList = new ArrayList<>();

    /**
     * A notify read whole by unpackBody.
     */
    public ConversationSyncNotify() {
        super(new PacketHeader((byte) 28, (byte) 21, true), null);
    }

    public ConversationSyncNotify(PacketHeader header, PushPacket packet) {
        super(header, packet);
        notifyProperty = packet;
    }

    /**
     * Reads the notify's tagged body first when it isn't read yet, then the data list.
     */
    @Override
    public void unpackBody(PacketBuffer rest) {
        if (notifyProperty == null) {
            notifyProperty = new PushPacket();
            rest.unpack(notifyProperty);
        }
        dataList = PacketUtils.getList(rest);
    }

    public PushPacket getNotifyProperty() {
        return notifyProperty;
    }

    public List<PushPacket> getDataList() {
        return dataList;
    }
}
