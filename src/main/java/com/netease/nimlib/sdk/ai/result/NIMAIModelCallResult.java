/*
 * A whole answer to a proxy AI model call: the AI account, the request, and the answer's content.
 */
package com.netease.nimlib.sdk.ai.result;

import com.netease.nimlib.sdk.ai.params.NIMAIModelCallContent;

import java.io.Serializable;

/**
 * Immutable: the constructor sets all four values once, and the content is held by reference. The
 * code is kept as the number it was given; nothing here maps it to success or failure.
 */
public class NIMAIModelCallResult implements Serializable {

    private final int code;
    private final String accountId;
    private final String requestId;
    private final NIMAIModelCallContent content;

    public NIMAIModelCallResult(int code, String accountId, String requestId, NIMAIModelCallContent content) {
        this.code = code;
        this.accountId = accountId;
        this.requestId = requestId;
        this.content = content;
    }

    public int getCode() {
        return code;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getRequestId() {
        return requestId;
    }

    public NIMAIModelCallContent getContent() {
        return content;
    }

    @Override
    public String toString() {
        // Strings are quoted and the content prints through its own toString. For example:
        // NIMAIModelCallResult{code=200, accountId='ai1', requestId='r1',
        // content=NIMAIModelCallContent{msg='hi', type=0}}. A null content or id prints as null.
        return "NIMAIModelCallResult{code=" + code + ", accountId='" + accountId + "', requestId='" + requestId + "', content=" + content + '}';
    }
}
