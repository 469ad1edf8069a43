package com.netease.nimlib.v2.message.model;

import com.netease.nimlib.session.IMMessageImpl;

/**
 * The name the send-answer handler gives the V2 form of a message (MessageConvertResult).
 */
public class V2MessageImpl extends MessageConvertResult {

    public V2MessageImpl(IMMessageImpl message) {
        super(message);
    }

    public void setAIErrorCode(int code) {
        setAiErrorCode(code);
    }
}
