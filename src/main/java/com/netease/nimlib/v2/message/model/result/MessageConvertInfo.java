package com.netease.nimlib.v2.message.model.result;

import com.netease.nimlib.v2.message.model.MessageConvertResult;

/**
 * The result of a V2 message send: the message, the server antispam's verdict (empty when it
 * passed) and the client antispam's decision (null when none was made).
 */
public class MessageConvertInfo {

    private final MessageConvertResult message;
    private final String antispamResult;
    private final AntispamInfo antispamInfo;

    public MessageConvertInfo(MessageConvertResult message, String antispamResult, AntispamInfo antispamInfo) {
        this.message = message;
        this.antispamResult = antispamResult;
        this.antispamInfo = antispamInfo;
    }

    public MessageConvertResult getMessage() {
        return message;
    }

    public String getAntispamResult() {
        return antispamResult;
    }

    public AntispamInfo getAntispamInfo() {
        return antispamInfo;
    }
}
