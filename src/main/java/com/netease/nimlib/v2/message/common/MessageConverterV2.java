package com.netease.nimlib.v2.message.common;

import com.netease.nimlib.session.IMMessageImpl;
import com.netease.nimlib.v2.message.model.MessageConvertResult;

/**
 * Between the two forms of a message: the V2 one is a view over the stored one.
 */
public final class MessageConverterV2 {

    private MessageConverterV2() {
    }

    public static IMMessageImpl convertToV1(MessageConvertResult message) {
        return message == null ? null : message.getMessage();
    }

    public static MessageConvertResult convertToV2(IMMessageImpl message) {
        return message == null ? null : new MessageConvertResult(message);
    }
}
