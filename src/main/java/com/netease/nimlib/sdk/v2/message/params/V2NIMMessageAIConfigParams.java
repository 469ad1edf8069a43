/*
 * Configuration for attaching an AI call to a message: the target account, a streaming flag, the
 * request content, context messages, prompt variables as a JSON string, and model settings. Two
 * validators run the same checks in the same order: accountId, content, messages, promptVariables.
 * isValid logs a warning and returns false at the first failure, while getInvalidMsg returns that
 * failure's text, or null when everything passes. getFilteredMessages gives the context list as it
 * should be sent. The Builder fills an instance through the public constructor and the setters.
 */
package com.netease.nimlib.sdk.v2.message.params;

import android.text.TextUtils;

import com.netease.nimlib.argcheck.StringUtils;
import com.netease.nimlib.log.LogUtil;
import com.netease.nimlib.sdk.v2.ai.params.V2NIMAIModelCallContent;
import com.netease.nimlib.sdk.v2.ai.params.V2NIMAIModelCallMessage;
import com.netease.nimlib.sdk.v2.ai.params.V2NIMAIModelConfigParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class V2NIMMessageAIConfigParams implements Serializable {
    private static final String TAG = "V2NIMMessageAIConfigParams";

    /**
     * Final and required: a null or empty value fails both validators.
     */
    private final String accountId;

    private boolean aiStream = false;

    private V2NIMAIModelCallContent content;


    /**
     * Entries that are null or report shouldBeFiltered are skipped by both validators and by
     * getFilteredMessages.
     */
    private List<V2NIMAIModelCallMessage> messages;

    private String promptVariables;

    private V2NIMAIModelConfigParams modelConfigParams;


    /**
     * An instance made here has a null final accountId, so it can never pass isValid.
     */
    private V2NIMMessageAIConfigParams() {
        this(null);
    }


    public V2NIMMessageAIConfigParams(String accountId) {
        this.accountId = accountId;
    }

    public String getAccountId() {
        return accountId;
    }

    public V2NIMAIModelCallContent getContent() {
        return content;
    }

    /**
     * A new list is built only when messages has entries; a null or empty list is returned as the
     * same reference. Example: for [a, null, b], where b.shouldBeFiltered() is true, the result is
     * [a].
     */
    public List<V2NIMAIModelCallMessage> getFilteredMessages() {
        if (messages != null && !messages.isEmpty()) {
            ArrayList<V2NIMAIModelCallMessage> sends = new ArrayList<V2NIMAIModelCallMessage>();
            for (V2NIMAIModelCallMessage s : messages) {
                if (s != null && !s.shouldBeFiltered()) {
                    sends.add(s);
                }
            }
            return sends;
        } else {
            return messages;
        }
    }

    /**
     * Null means valid. Content and promptVariables are optional, and a null value skips their
     * checks. A message failure is reported as "message." followed by that message's own text.
     */
    public String getInvalidMsg() {

        if (TextUtils.isEmpty(accountId)) {
            return "accountId is empty";
        }
        if (content != null && !content.isValid()) {
            return "content is invalid";
        }

        // 校验messages字段
        if (messages != null && !messages.isEmpty()) {
            for (V2NIMAIModelCallMessage msg : messages) {
                if (msg != null && !msg.shouldBeFiltered()) {
                    String invalidMsg = msg.getInvalidMsg();
                    if (invalidMsg != null) {
                        return "message." + invalidMsg;
                    }
                }
            }
        }

        // 校验promptVariables字段
        if (promptVariables != null && !StringUtils.isJson(promptVariables)) {
            // An empty string is not null, so it still goes through the JSON check.
            return "promptVariables is not json";
        }

        return null;
    }

    public List<V2NIMAIModelCallMessage> getMessages() {
        return messages;
    }

    public V2NIMAIModelConfigParams getModelConfigParams() {
        return modelConfigParams;
    }

    public String getPromptVariables() {
        return promptVariables;
    }

    public boolean isAIStream() {
        return aiStream;
    }

    /**
     * Same checks and order as getInvalidMsg, but for each message it calls isValid rather than
     * getInvalidMsg, and it logs under TAG instead of returning text.
     */
    public boolean isValid() {
        // 校验accountId字段
        if (TextUtils.isEmpty(accountId)) {
            LogUtil.logWarn(TAG, "accountId is empty");
            return false;
        }

        // 校验content字段
        if (content != null && !content.isValid()) {
            LogUtil.logWarn(TAG, "content is invalid");
            return false;
        }

        // 校验messages字段
        if (messages != null && !messages.isEmpty()) {
            for (V2NIMAIModelCallMessage msg : messages) {
                if (msg != null && !msg.shouldBeFiltered()) {
                    // 检查 msg 是否不合法
                    if (!msg.isValid()) {
                        LogUtil.logWarn(TAG, "message is invalid");
                        return false;
                    }
                }
            }
        }

        // 校验promptVariables字段
        if (promptVariables != null && !StringUtils.isJson(promptVariables)) {
            LogUtil.logWarn(TAG, "promptVariables is invalid");
            return false;
        }

        return true;
    }

    public void setAIStream(boolean aiStream) {
        this.aiStream = aiStream;
    }

    public void setContent(V2NIMAIModelCallContent content) {
        this.content = content;
    }

    /**
     * The reference is stored without copying, so later changes to the caller's list are seen by
     * both validators and by getFilteredMessages.
     */
    public void setMessages(List<V2NIMAIModelCallMessage> messages) {
        this.messages = messages;
    }

    public void setModelConfigParams(V2NIMAIModelConfigParams modelConfigParams) {
        this.modelConfigParams = modelConfigParams;
    }

    public void setPromptVariables(String promptVariables) {
        this.promptVariables = promptVariables;
    }

    /**
     * accountId is optional on the builder. build() succeeds even when it is null, and the problem
     * only shows up in validation.
     */
    public static class Builder {
        private String accountId;

        private boolean aiStream = false;
        private V2NIMAIModelCallContent content;
        private List<V2NIMAIModelCallMessage> messages;
        private String promptVariables;
        private V2NIMAIModelConfigParams modelConfigParams;

        public Builder() {

        }

        public Builder accountId(String accountId) {
            this.accountId = accountId;
            return this;
        }

        public Builder aiStream(boolean aiStream) {
            this.aiStream = aiStream;
            return this;
        }

        /**
         * accountId goes through the constructor because the field is final; the remaining values
         * are applied by setters, so unset builder values end up null or false.
         */
        public V2NIMMessageAIConfigParams build() {
            V2NIMMessageAIConfigParams create = new V2NIMMessageAIConfigParams(accountId);
            create.setContent(content);
            create.setMessages(messages);
            create.setPromptVariables(promptVariables);
            create.setModelConfigParams(modelConfigParams);
            create.setAIStream(aiStream);

            return create;
        }

        public Builder content(V2NIMAIModelCallContent content) {
            this.content = content;
            return this;
        }

        public Builder messages(List<V2NIMAIModelCallMessage> messages) {
            this.messages = messages;
            return this;
        }

        public Builder modelConfigParams(V2NIMAIModelConfigParams modelConfigParams) {
            this.modelConfigParams = modelConfigParams;
            return this;
        }

        public Builder promptVariables(String promptVariables) {
            this.promptVariables = promptVariables;
            return this;
        }
    }


}
