package com.netease.nimlib.sdk.v2.conversation.enums;

/**
 * Type of a conversation, with the int value the SDK stores and sends for it.
 */
public enum V2NIMConversationType {
    V2NIM_CONVERSATION_TYPE_UNKNOWN(0),
    V2NIM_CONVERSATION_TYPE_P2P(1),
    V2NIM_CONVERSATION_TYPE_TEAM(2),
    V2NIM_CONVERSATION_TYPE_SUPER_TEAM(3);

    private final int value;

    V2NIMConversationType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** UNKNOWN for a value no type holds. */
    public static V2NIMConversationType typeOfValue(int value) {
        for (V2NIMConversationType each : values()) {
            if (each.value == value) {
                return each;
            }
        }
        return V2NIM_CONVERSATION_TYPE_UNKNOWN;
    }
}
