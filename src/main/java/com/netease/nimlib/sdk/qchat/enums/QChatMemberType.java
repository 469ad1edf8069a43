/*
 * QChat: a server member's rank. typeOfValue reads the server's value; null for one it doesn't know.
 */
package com.netease.nimlib.sdk.qchat.enums;

public enum QChatMemberType {
    Normal(0),
    Owner(1);

    private final int value;

    QChatMemberType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static QChatMemberType typeOfValue(int value) {
        for (QChatMemberType each : values()) {
            if (each.value == value) {
                return each;
            }
        }
        return null;
    }
}
