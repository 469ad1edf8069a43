/*
 * Packs a chat-room message into a tagged body for command 6, under the enter request's service
 * id. The message's fields are read only when the body is packed.
 */
package com.netease.nimlib.chatroom.request;

import com.netease.nimlib.biz.request.BaseRequest;
import com.netease.nimlib.push.packet.pack.PushPacket;
import com.netease.nimlib.v2.chatroom.model.ChatroomMessage;

/**
 * Sends a message to the chat room the link is in ("36-6"): its client id, text, create time and,
 * under tag 39, its send-tracking extension.
 */
public class ChatroomSendMessageRequest extends BaseRequest {

    public static final byte COMMAND_ID = 6;
    public static final int TAG_CLIENT_ID = 1;
    public static final int TAG_TEXT = 2;
    public static final int TAG_CREATE_TIME = 3;
    public static final int TAG_TRACK_EXT = 39;

    /**
     * Held by reference, so packRequest reads the message's values as they are when it is called.
     */
    private final ChatroomMessage message;

    public ChatroomSendMessageRequest(ChatroomMessage message) {
        this.message = message;
    }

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
        // The client id, text and create time are always put, whatever their values.
        PushPacket body = new PushPacket()
                .put(TAG_CLIENT_ID, message.getMessageClientId())
                .put(TAG_TEXT, message.getText())
                .put(TAG_CREATE_TIME, message.getCreateTime());
        // Tag 39 is left out when there is no extension. Otherwise the extension's JSON is packed
        // as a string, not as a nested packet.
        if (message.getTrackExt() != null) {
            body.put(TAG_TRACK_EXT, message.getTrackExt().toJson().toString());
        }
        return body;
    }
}
