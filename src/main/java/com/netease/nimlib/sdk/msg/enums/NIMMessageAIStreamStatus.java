package com.netease.nimlib.sdk.msg.enums;

/**
 * Where an AI account's streamed answer stands: none (no stream), a placeholder while it is
 * written, then complete.
 */
public enum NIMMessageAIStreamStatus {
    NIM_MESSAGE_AI_STREAM_STATUS_NONE(0),
    NIM_MESSAGE_AI_STREAM_STATUS_PLACEHOLDER(1),
    NIM_MESSAGE_AI_STREAM_STATUS_COMPLETE(2);

    private final int value;

    NIMMessageAIStreamStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * NONE for a value no status holds.
     */
    public static NIMMessageAIStreamStatus typeOfValue(int value) {
        for (NIMMessageAIStreamStatus each : values()) {
            if (each.value == value) {
                return each;
            }
        }
        return NIM_MESSAGE_AI_STREAM_STATUS_NONE;
    }
}
