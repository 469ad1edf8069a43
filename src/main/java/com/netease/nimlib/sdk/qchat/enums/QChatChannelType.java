/*
 * QChat: what a channel carries. typeOfValue reads the server's value; null for one it doesn't know.
 */
package com.netease.nimlib.sdk.qchat.enums;

public enum QChatChannelType {
    MessageChannel(0),
    RTCChannel(1),
    CustomChannel(100);

    private final int value;

    QChatChannelType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static QChatChannelType typeOfValue(int value) {
        for (QChatChannelType each : values()) {
            if (each.value == value) {
                return each;
            }
        }
        return null;
    }
}
