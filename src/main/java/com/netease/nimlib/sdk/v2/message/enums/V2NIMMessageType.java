package com.netease.nimlib.sdk.v2.message.enums;

/**
 * Type of a V2 message, with the int value the SDK stores and sends for it (the V1 type's value).
 */
public enum V2NIMMessageType {
    V2NIM_MESSAGE_TYPE_TEXT(0),
    V2NIM_MESSAGE_TYPE_IMAGE(1),
    V2NIM_MESSAGE_TYPE_VIDEO(3),
    V2NIM_MESSAGE_TYPE_NOTIFICATION(5),
    V2NIM_MESSAGE_TYPE_FILE(6),
    V2NIM_MESSAGE_TYPE_CUSTOM(100);

    private final int value;

    V2NIMMessageType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
