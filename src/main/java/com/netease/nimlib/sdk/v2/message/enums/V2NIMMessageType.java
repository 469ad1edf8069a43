package com.netease.nimlib.sdk.v2.message.enums;

/**
 * Type of a V2 message, with the int value the SDK stores and sends for it. The files here name no
 * type yet.
 */
public enum V2NIMMessageType {
    ;

    private final int value;

    V2NIMMessageType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
