/*
 * The answer to a message history query: the messages' bodies after the tagged body.
 */
package com.netease.nimlib.biz.response.team;

import com.netease.nimlib.biz.response.BaseEvent;
import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.pack.PacketBuffer;
import com.netease.nimlib.push.packet.pack.PacketUtils;
import com.netease.nimlib.push.packet.pack.PushPacket;

import java.util.ArrayList;

public class MessageListResponse extends BaseEvent {

    /**
     * Null until unpackBody runs; it holds each message's body as an undecoded packet for the
     * handler to read.
     */
    private ArrayList<PushPacket> packetList;

    public MessageListResponse(PacketHeader header, PushPacket packet) {
        super(header, packet);
    }

    @Override
    public void unpackBody(PacketBuffer rest) {
        // Takes the list PacketUtils builds from what follows the tagged body; a second call
        // replaces it.
        packetList = PacketUtils.getList(rest);
    }

    public ArrayList<PushPacket> getPacketList() {
        return packetList;
    }
}
