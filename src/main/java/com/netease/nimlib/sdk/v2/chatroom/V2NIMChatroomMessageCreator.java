/*
 * Static-only factory for chat-room messages to send; the private constructor prevents instances,
 * and each text message is built as a ChatroomMessage.
 */
package com.netease.nimlib.sdk.v2.chatroom;

import com.netease.nimlib.sdk.v2.chatroom.model.V2NIMChatroomMessage;
import com.netease.nimlib.v2.chatroom.model.ChatroomMessage;

/**
 * Makes chat-room messages to send.
 */
public final class V2NIMChatroomMessageCreator {

    private V2NIMChatroomMessageCreator() {
    }

    public static V2NIMChatroomMessage createTextMessage(String text) {
        return new ChatroomMessage(text);
    }
}
