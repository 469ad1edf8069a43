/*
 * An AI model call's answer as read from the wire: the call's fields, its answer content (JSON),
 * timings, reasoning and token counts.
 */
package com.netease.nimlib.v2.ai.model;

/**
 * The constructor fixes fourteen values; reasoning, the three token counts, finish reason and
 * model version are filled in later by setters, so they read as null or 0 until set.
 */
public class AiModelCallResult {

    private final String accountId;
    private final String requestId;
    private final String contentJson;
    private final String promptVariables;
    private final String antispamBusinessId;
    private final String antispamEnabled;
    private final String aiStream;
    private final int appDefine;
    private final String tenantId;
    private final long createTime;
    private final long updateTime;
    /**
     * A value AiModelCallInfo lacks; kept as passed, with nothing checking its unit or sign.
     */
    private final long serverCostTime;
    private final int wikiType;
    /**
     * The knowledge-base config as JSON text, not the parsed V2NIMAIModelConfig that
     * AiModelCallInfo holds.
     */
    private final String wikiConfigJson;
    /**
     * Not set by the constructor, so it stays null until setReasoning is called.
     */
    private String reasoning;
    private int promptTokens;
    private int completionTokens;
    /**
     * Set on its own: the class never adds promptTokens and completionTokens into it, so 10 and 5
     * do not make 15 here unless the caller passes 15.
     */
    private int totalTokens;
    private String finishReason;
    private String modelVersion;

    public AiModelCallResult(String accountId, String requestId, String contentJson, String promptVariables, String antispamBusinessId,
                             String antispamEnabled, String aiStream, int appDefine, String tenantId, long createTime, long updateTime,
                             long serverCostTime, int wikiType, String wikiConfigJson) {
        this.accountId = accountId;
        this.requestId = requestId;
        this.contentJson = contentJson;
        this.promptVariables = promptVariables;
        this.antispamBusinessId = antispamBusinessId;
        this.antispamEnabled = antispamEnabled;
        this.aiStream = aiStream;
        this.appDefine = appDefine;
        this.tenantId = tenantId;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.serverCostTime = serverCostTime;
        this.wikiType = wikiType;
        this.wikiConfigJson = wikiConfigJson;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getRequestId() {
        return requestId;
    }

    /**
     * The answer content as raw JSON text; no parsing happens in this class.
     */
    public String getContentJson() {
        return contentJson;
    }

    /**
     * Each setter overwrites one of the later fields, and a second call replaces the value the
     * first stored.
     */
    public void setReasoning(String reasoning) {
        this.reasoning = reasoning;
    }

    public void setPromptTokens(int promptTokens) {
        this.promptTokens = promptTokens;
    }

    public void setCompletionTokens(int completionTokens) {
        this.completionTokens = completionTokens;
    }

    public void setTotalTokens(int totalTokens) {
        this.totalTokens = totalTokens;
    }

    public void setFinishReason(String finishReason) {
        this.finishReason = finishReason;
    }

    public void setModelVersion(String modelVersion) {
        this.modelVersion = modelVersion;
    }
}
