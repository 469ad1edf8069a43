package com.netease.nimlib.sdk.v2.chatroom.model;

/**
 * One element of a chat room's queue: its key and value.
 */
public class V2NIMChatroomQueueElement {
    private final String key;
    private final String value;

    public V2NIMChatroomQueueElement(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "V2NIMChatroomQueueElement{" + key + "=" + value + "}";
    }
}
