package com.netease.nimlib.v2.p.b;

import com.netease.nimlib.sdk.v2.message.enums.V2NIMMessageType;

/**
 * Message type conversions.
 */
public final class MessageTypeValues {
    private MessageTypeValues() {
    }

    /** The int value of a message type; null for null. */
    public static Integer d(V2NIMMessageType type) {
        return type == null ? null : type.getValue();
    }
}
