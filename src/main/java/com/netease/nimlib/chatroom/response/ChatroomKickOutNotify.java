package com.netease.nimlib.chatroom.response;

import com.netease.nimlib.biz.response.Response;
import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.pack.PushPacket;

/**
 * The server's notice that this client was put out of the room: the reason code and an extension.
 */
public class ChatroomKickOutNotify extends Response {

    public static final byte COMMAND_ID = 4;
    public static final int TAG_REASON = 1;
    public static final int TAG_EXTENSION = 2;

    public ChatroomKickOutNotify(PacketHeader header, PushPacket body) {
        super(header, body);
    }

    public int getReason() {
        return getPacket().getInteger(TAG_REASON);
    }

    public String getExtension() {
        return getPacket().getString(TAG_EXTENSION);
    }
}
