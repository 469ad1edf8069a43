/*
 * One proxy call to an AI account's model: who is asked, the request's id (used once), what is
 * asked, its context and settings, and whether the answer comes as a stream.
 */
package com.netease.nimlib.sdk.ai.params;

import android.text.TextUtils;

import com.netease.nimlib.sdk.ai.config.NIMProxyAICallAntispamConfig;

import java.io.Serializable;
import java.util.List;

/**
 * The account, request id and content are final. Messages, promptVariables, modelConfigParams and
 * antispamConfig start null, and aiStream starts false. A call built with no setters therefore
 * carries no context, no overrides and no antispam config, and is not streamed. Every setter
 * stores the reference it is given, not a copy.
 */
public class NIMProxyAIModelCallParams implements Serializable {

    private final String accountId;
    private final String requestId;
    private final NIMAIModelCallContent content;
    private List<NIMAIModelCallMessage> messages;
    /**
     * Held as one string exactly as given; nothing here checks its format.
     */
    private String promptVariables;
    private NIMAIModelConfigParams modelConfigParams;
    private NIMProxyAICallAntispamConfig antispamConfig;
    private boolean aiStream;

    public NIMProxyAIModelCallParams(String accountId, String requestId, NIMAIModelCallContent content) {
        this.accountId = accountId;
        this.requestId = requestId;
        this.content = content;
    }

    /**
     * The account, the request id and the content's text are needed.
     */
    public boolean isValid() {
        // The content null check comes before getMsg, so a null content gives false rather than
        // throwing. Account "ai1", request "r1" and content ("hi", 0) pass; the same with an empty
        // msg fails. Messages, config params and antispam are never checked.
        return !TextUtils.isEmpty(accountId) && !TextUtils.isEmpty(requestId)
                && content != null && !TextUtils.isEmpty(content.getMsg());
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

    public List<NIMAIModelCallMessage> getMessages() {
        return messages;
    }

    public void setMessages(List<NIMAIModelCallMessage> messages) {
        this.messages = messages;
    }

    public String getPromptVariables() {
        return promptVariables;
    }

    public void setPromptVariables(String promptVariables) {
        this.promptVariables = promptVariables;
    }

    public NIMAIModelConfigParams getModelConfigParams() {
        return modelConfigParams;
    }

    public void setModelConfigParams(NIMAIModelConfigParams modelConfigParams) {
        this.modelConfigParams = modelConfigParams;
    }

    public NIMProxyAICallAntispamConfig getAntispamConfig() {
        return antispamConfig;
    }

    public void setAntispamConfig(NIMProxyAICallAntispamConfig antispamConfig) {
        this.antispamConfig = antispamConfig;
    }

    public boolean isAIStream() {
        return aiStream;
    }

    /**
     * Only stores the flag; nothing in this class acts on it.
     */
    public void setAIStream(boolean aiStream) {
        this.aiStream = aiStream;
    }
}
