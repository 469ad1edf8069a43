package com.netease.nimlib.chatroom.response;

import com.netease.nimlib.biz.response.Response;
import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.pack.PushPacket;
import com.netease.nimlib.v2.chatroom.model.ChatroomEnterResultImpl;

/**
 * The answer to a chat-room enter: on 200, the room (its property packet) and the enter result.
 */
public class ChatroomLoginResponse extends Response {

    public ChatroomLoginResponse() {
        super(new PacketHeader(), new PushPacket());
    }

    public ChatroomLoginResponse(PacketHeader header, PushPacket body) {
        super(header, body);
    }

    public PushPacket getRoomPacket() {
        return getPacket();
    }

    public ChatroomEnterResultImpl getEnterResult() {
        return new ChatroomEnterResultImpl(getPacket());
    }
}
