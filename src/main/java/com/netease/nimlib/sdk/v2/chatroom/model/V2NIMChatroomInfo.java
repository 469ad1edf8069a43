package com.netease.nimlib.sdk.v2.chatroom.model;

/**
 * A chat room's information, as chat-room listeners receive it when it is updated.
 */
public class V2NIMChatroomInfo {

    private final String roomId;

    public V2NIMChatroomInfo(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomId() {
        return roomId;
    }
}
