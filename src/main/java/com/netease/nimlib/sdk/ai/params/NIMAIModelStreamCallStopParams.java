/*
 * Which streamed answer to stop: the AI account's and the request's ids.
 */
package com.netease.nimlib.sdk.ai.params;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * Immutable once built. A null or empty id is accepted by the constructor and is only caught by
 * isValid.
 */
public class NIMAIModelStreamCallStopParams implements Serializable {

    private final String accountId;
    private final String requestId;

    public NIMAIModelStreamCallStopParams(String accountId, String requestId) {
        this.accountId = accountId;
        this.requestId = requestId;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getRequestId() {
        return requestId;
    }

    /**
     * True only when both ids are non-empty. TextUtils.isEmpty treats null and "" alike, so
     * ("ai1", "") and ("ai1", null) both give false.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(accountId) && !TextUtils.isEmpty(requestId);
    }
}
