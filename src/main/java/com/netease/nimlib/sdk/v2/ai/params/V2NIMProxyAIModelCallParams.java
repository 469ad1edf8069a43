/*
 * One proxy call to an AI account's model (V2 API).
 */
package com.netease.nimlib.sdk.v2.ai.params;

import com.netease.nimlib.sdk.v2.ai.config.V2NIMProxyAICallAntispamConfig;

import java.io.Serializable;
import java.util.List;

/**
 * Gathers what one proxy call to an AI account's model carries: the account, request id and
 * content fixed by the constructor, plus an optional context, prompt variables, per-call model
 * overrides, antispam settings and a streaming flag. The optional fields start as null, or false
 * for the flag, and are read through getters.
 */
public class V2NIMProxyAIModelCallParams implements Serializable {

    private final String accountId;
    private final String requestId;
    private final V2NIMAIModelCallContent content;
    /**
     * These are the context messages of the call. Any V2NIMAIModelCallMessage without text is
     * marked by shouldBeFiltered to be left out, and one with a null role is invalid.
     */
    private List<V2NIMAIModelCallMessage> messages;
    private String promptVariables;
    private V2NIMAIModelConfigParams modelConfigParams;
    private V2NIMProxyAICallAntispamConfig antispamConfig;
    /**
     * This is false by default, so a call is not streamed unless it is set.
     */
    private boolean aiStream;

    public V2NIMProxyAIModelCallParams(String accountId, String requestId, V2NIMAIModelCallContent content) {
        this.accountId = accountId;
        this.requestId = requestId;
        this.content = content;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getRequestId() {
        return requestId;
    }

    public V2NIMAIModelCallContent getContent() {
        return content;
    }

    public List<V2NIMAIModelCallMessage> getMessages() {
        return messages;
    }

    public String getPromptVariables() {
        return promptVariables;
    }

    public V2NIMAIModelConfigParams getModelConfigParams() {
        return modelConfigParams;
    }

    public V2NIMProxyAICallAntispamConfig getAntispamConfig() {
        return antispamConfig;
    }

    public boolean isAIStream() {
        return aiStream;
    }
}
