package com.netease.nimlib.v2.message.model.result;

import com.netease.nimlib.v2.message.model.V2MessageImpl;

/**
 * MessageConvertInfo under the name the send-answer handler gives it.
 */
public class SendMessageResult extends MessageConvertInfo {

    public SendMessageResult(V2MessageImpl message, String antispamResult, AntispamInfo antispamInfo) {
        super(message, antispamResult, antispamInfo);
    }
}
