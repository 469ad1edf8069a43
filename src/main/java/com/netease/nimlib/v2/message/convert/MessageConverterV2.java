package com.netease.nimlib.v2.message.convert;

import com.netease.nimlib.session.IMMessageImpl;
import com.netease.nimlib.v2.message.model.MessageConvertResult;

/**
 * Hands a stored (V1) message out as a V2 message.
 */
public class MessageConverterV2 {

    /** Null for a null message. */
    public static MessageConvertResult convert(IMMessageImpl message) {
        return com.netease.nimlib.v2.message.common.MessageConverterV2.convertToV2(message);
    }
}
