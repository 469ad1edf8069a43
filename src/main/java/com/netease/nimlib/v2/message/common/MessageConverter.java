/*
 * Bridges stored messages and their V2MessageImpl view; a null message gives null in either
 * direction.
 */
package com.netease.nimlib.v2.message.common;

import com.netease.nimlib.session.IMMessageImpl;
import com.netease.nimlib.v2.message.model.V2MessageImpl;

/**
 * MessageConverterV2 under the names the send-answer handler calls.
 */
public final class MessageConverter {

    private MessageConverter() {
    }

    /**
     * Unwraps the stored message the view sits over, without copying it.
     */
    public static IMMessageImpl toV1Message(V2MessageImpl message) {
        return MessageConverterV2.convertToV1(message);
    }

    public static V2MessageImpl toV2Message(IMMessageImpl message) {
        // Builds a new view on each call; every view shares the one stored message.
        return message == null ? null : new V2MessageImpl(message);
    }
}
