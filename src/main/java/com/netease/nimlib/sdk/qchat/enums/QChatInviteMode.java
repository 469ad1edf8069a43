/*
 * QChat: how a server takes the members it invites. typeOfValue reads the server's value; null for one it doesn't know.
 */
package com.netease.nimlib.sdk.qchat.enums;

public enum QChatInviteMode {
    AGREE_NEED(0),
    AGREE_NEED_NOT(1);

    private final int value;

    QChatInviteMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static QChatInviteMode typeOfValue(int value) {
        for (QChatInviteMode each : values()) {
            if (each.value == value) {
                return each;
            }
        }
        return null;
    }
}
