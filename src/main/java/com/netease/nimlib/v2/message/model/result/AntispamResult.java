package com.netease.nimlib.v2.message.model.result;

import com.netease.nimlib.v2.message.model.MessageConvertResult;

/**
 * The result of a message edit: the edited message (null when refused), the code, the server
 * antispam's reason for a refusal and the client antispam's decision.
 */
public class AntispamResult {

    private final MessageConvertResult message;
    private final int code;
    private final String reason;
    private final AntispamInfo antispamInfo;

    public AntispamResult(MessageConvertResult message, int code, String reason, AntispamInfo antispamInfo) {
        this.message = message;
        this.code = code;
        this.reason = reason;
        this.antispamInfo = antispamInfo;
    }

    public MessageConvertResult getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }

    public String getReason() {
        return reason;
    }

    public AntispamInfo getAntispamInfo() {
        return antispamInfo;
    }
}
