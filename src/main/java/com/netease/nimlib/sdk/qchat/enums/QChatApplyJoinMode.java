/*
 * QChat: how a server takes those who ask to join. typeOfValue reads the server's value; null for one it doesn't know.
 */
package com.netease.nimlib.sdk.qchat.enums;

public enum QChatApplyJoinMode {
    AGREE_NEED_NOT(0),
    AGREE_NEED(1);

    private final int value;

    QChatApplyJoinMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static QChatApplyJoinMode typeOfValue(int value) {
        for (QChatApplyJoinMode each : values()) {
            if (each.value == value) {
                return each;
            }
        }
        return null;
    }
}
