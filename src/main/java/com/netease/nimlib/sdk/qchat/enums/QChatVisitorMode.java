/*
 * QChat: whether visitors see a channel. typeOfValue reads the server's value; null for one it doesn't know.
 */
package com.netease.nimlib.sdk.qchat.enums;

public enum QChatVisitorMode {
    VISIBLE(0),
    INVISIBLE(1),
    FOLLOW(2);

    private final int value;

    QChatVisitorMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static QChatVisitorMode typeOfValue(int value) {
        for (QChatVisitorMode each : values()) {
            if (each.value == value) {
                return each;
            }
        }
        return null;
    }
}
