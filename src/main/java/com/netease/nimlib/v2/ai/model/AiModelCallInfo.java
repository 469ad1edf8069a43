/*
 * An AI model call as read from the wire, with its knowledge-base config parsed.
 */
package com.netease.nimlib.v2.ai.model;

import com.netease.nimlib.sdk.v2.ai.config.V2NIMAIModelConfig;

/**
 * Every field is final and set only by the constructor, so an instance never changes once built.
 */
public class AiModelCallInfo {

    private final String accountId;
    private final String requestId;
    private final String contentJson;
    private final String promptVariables;
    private final String antispamBusinessId;
    /**
     * Held as a string, as aiStream is, rather than a boolean.
     */
    private final String antispamEnabled;
    private final String aiStream;
    private final int appDefine;
    private final String tenantId;
    /**
     * Both times are longs held as given; the constructor neither relates nor checks them.
     */
    private final long createTime;
    private final long updateTime;
    private final int wikiType;
    /**
     * The knowledge-base config in parsed form, where AiModelCallResult keeps the same config as
     * JSON text in wikiConfigJson.
     */
    private final V2NIMAIModelConfig wikiConfig;

    /**
     * Stores each argument as given with no checks, so null strings or a null wikiConfig stay null
     * in the instance.
     */
    public AiModelCallInfo(String accountId, String requestId, String contentJson, String promptVariables, String antispamBusinessId,
                           String antispamEnabled, String aiStream, int appDefine, String tenantId, long createTime, long updateTime,
                           int wikiType, V2NIMAIModelConfig wikiConfig) {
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
        this.wikiType = wikiType;
        this.wikiConfig = wikiConfig;
    }
}
