/*
 * QChat: who sees a channel. typeOfValue reads the server's value; null for one it doesn't know.
 */
package com.netease.nimlib.sdk.qchat.enums;

public enum QChatChannelMode {
    PUBLIC(0),
    PRIVATE(1);

    private final int value;

    QChatChannelMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static QChatChannelMode typeOfValue(int value) {
        for (QChatChannelMode each : values()) {
            if (each.value == value) {
                return each;
            }
        }
        return null;
    }
}
