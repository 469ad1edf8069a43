package com.netease.nimlib.sdk.msg.enums;

/**
 * Where a streamed message stands (the same values as NIMMessageAIStreamStatus).
 */
public enum NIMMessageStreamStatus {
    NIM_MESSAGE_STREAM_STATUS_NONE(0),
    NIM_MESSAGE_STREAM_STATUS_PLACEHOLDER(1),
    NIM_MESSAGE_STREAM_STATUS_COMPLETE(2);

    private final int value;

    NIMMessageStreamStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * NONE for a value no status holds.
     */
    public static NIMMessageStreamStatus typeOfValue(int value) {
        for (NIMMessageStreamStatus each : values()) {
            if (each.value == value) {
                return each;
            }
        }
        return NIM_MESSAGE_STREAM_STATUS_NONE;
    }
}
