/*
 * A user's status as a subscriber sees it: the account, the status type, when it was published.
 */
package com.netease.nimlib.sdk.v2.subscription.model;

import java.io.Serializable;

public class V2NIMUserStatus implements Serializable {

    private final String accountId;
    private final int statusType;
    private final long publishTime;

    public V2NIMUserStatus(String accountId, int statusType, long publishTime) {
        this.accountId = accountId;
        this.statusType = statusType;
        this.publishTime = publishTime;
    }

    public String getAccountId() {
        return accountId;
    }

    public int getStatusType() {
        return statusType;
    }

    public long getPublishTime() {
        return publishTime;
    }
}
