package com.netease.nimlib.v2.convert;

import com.netease.nimlib.sdk.v2.message.V2NIMMessage;
import com.netease.nimlib.session.IMMessageImpl;
import com.netease.nimlib.session.MsgDBHelper;
import com.netease.nimlib.v2.message.model.MessageConvertResult;

/**
 * The stored (V1) message behind a V2 message.
 */
public final class V2MessageConverter {

    private V2MessageConverter() {
    }

    /** A V2 view gives the message it is over; any other the kept message of its client id (null when none). */
    public static IMMessageImpl fromV2Message(V2NIMMessage message) {
        if (message instanceof MessageConvertResult) {
            return ((MessageConvertResult) message).getMessage();
        }
        return MsgDBHelper.queryMessageByUuid(message.getMessageClientId());
    }
}
