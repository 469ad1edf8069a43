/*
 * QChat: whether a channel's permissions follow its category's. typeOfValue reads the server's value; null for one it doesn't know.
 */
package com.netease.nimlib.sdk.qchat.enums;

public enum QChatChannelSyncMode {
    NONE(0),
    SYNC(1);

    private final int value;

    QChatChannelSyncMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static QChatChannelSyncMode typeOfValue(int value) {
        for (QChatChannelSyncMode each : values()) {
            if (each.value == value) {
                return each;
            }
        }
        return null;
    }
}
