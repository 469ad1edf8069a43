/*
 * QChat: where an invitation or application stands. typeOfValue reads the server's value; null for one it doesn't know.
 */
package com.netease.nimlib.sdk.qchat.enums;

public enum QChatInviteApplyRecordStatus {
    INITIAL(0),
    AGREED(1),
    REJECTED(2),
    AUTO_AGREED(3),
    EXPIRED(4);

    private final int value;

    QChatInviteApplyRecordStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static QChatInviteApplyRecordStatus typeOfValue(int value) {
        for (QChatInviteApplyRecordStatus each : values()) {
            if (each.value == value) {
                return each;
            }
        }
        return null;
    }
}
