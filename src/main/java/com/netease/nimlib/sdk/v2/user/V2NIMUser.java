/*
 * A user's profile as the V2 API hands it.
 */
package com.netease.nimlib.sdk.v2.user;

public class V2NIMUser {

    private final String accountId;
    private final String name;

    public V2NIMUser(String accountId, String name) {
        this.accountId = accountId;
        this.name = name;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getName() {
        return name;
    }
}
