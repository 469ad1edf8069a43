/*
 * Where a message stands in sending.
 */
package com.netease.nimlib.sdk.msg.constant;

public enum MsgStatusEnum {
    sending(0),
    success(1),
    fail(2);

    private final int value;

    MsgStatusEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * success for an unknown value.
     */
    public static MsgStatusEnum statusOfValue(int value) {
        for (MsgStatusEnum each : values()) {
            if (each.value == value) {
                return each;
            }
        }
        return success;
    }
}
