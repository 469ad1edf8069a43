/*
 * One step of a streamed answer: a chunk while it streams, then, at its end, the whole content
 * with no chunk.
 */
package com.netease.nimlib.sdk.ai.result;

import com.netease.nimlib.sdk.ai.model.NIMAIModelStreamCallChunk;
import com.netease.nimlib.sdk.ai.params.NIMAIModelCallContent;

import java.io.Serializable;

public class NIMAIModelStreamCallResult implements Serializable {

    private final int code;
    private final String accountId;
    private final String requestId;
    private final NIMAIModelStreamCallChunk chunk;
    private final NIMAIModelCallContent content;

    public NIMAIModelStreamCallResult(int code, String accountId, String requestId, NIMAIModelStreamCallChunk chunk, NIMAIModelCallContent content) {
        this.code = code;
        this.accountId = accountId;
        this.requestId = requestId;
        this.chunk = chunk;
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

    public NIMAIModelStreamCallChunk getChunk() {
        return chunk;
    }

    /**
     * The whole answer, once the stream has ended; null before.
     */
    public NIMAIModelCallContent getContent() {
        return content;
    }

    public boolean isFinished() {
        return chunk == null;
    }

    @Override
    public String toString() {
        return "NIMAIModelStreamCallResult{code=" + code + ", accountId='" + accountId + "', requestId='" + requestId + "', chunk=" + chunk + ", content=" + content + '}';
    }
}
