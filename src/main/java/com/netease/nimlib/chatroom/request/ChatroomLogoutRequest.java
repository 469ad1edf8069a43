/*
 * Describes the chat-room leave command, which has no fields and uses the enter request's service
 * id.
 */
package com.netease.nimlib.chatroom.request;

import com.netease.nimlib.biz.request.BaseRequest;
import com.netease.nimlib.push.packet.pack.PushPacket;

/**
 * Leaves the chat room the link is in.
 */
public class ChatroomLogoutRequest extends BaseRequest {

    public static final byte COMMAND_ID = 3;

    @Override
    public byte getServiceId() {
        return ChatroomEnterRequest.SERVICE_ID;
    }

    @Override
    public byte getCommandId() {
        return COMMAND_ID;
    }

    @Override
    public PushPacket packRequest() {
        // A new empty packet each time; the command id alone says what is asked.
        return new PushPacket();
    }
}
