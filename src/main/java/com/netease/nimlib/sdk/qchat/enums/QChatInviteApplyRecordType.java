/*
 * QChat: what an invitation or application record is of. typeOfValue reads the server's value; null for one it doesn't know.
 */
package com.netease.nimlib.sdk.qchat.enums;

public enum QChatInviteApplyRecordType {
    APPLY(1),
    INVITE(2),
    BE_INVITED(3),
    GENERATE_INVITE_CODE(4),
    JOIN_BY_INVITE_CODE(5);

    private final int value;

    QChatInviteApplyRecordType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static QChatInviteApplyRecordType typeOfValue(int value) {
        for (QChatInviteApplyRecordType each : values()) {
            if (each.value == value) {
                return each;
            }
        }
        return null;
    }
}
