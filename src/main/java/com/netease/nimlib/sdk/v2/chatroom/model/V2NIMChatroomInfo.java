package com.netease.nimlib.sdk.v2.chatroom.model;

/**
 * A chat room's information, as chat-room listeners receive it when it is updated.
 */
public class V2NIMChatroomInfo {
}
