package com.netease.nimlib.sdk.v2.chatroom.model;

/**
 * A chat-room message, as chat-room listeners receive it when it is sent.
 */
public class V2NIMChatroomMessage {
}
