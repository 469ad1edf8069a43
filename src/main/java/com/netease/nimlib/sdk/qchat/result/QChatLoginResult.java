/*
 * A QChat login that went through: the account and the login's config from the server.
 */
package com.netease.nimlib.sdk.qchat.result;

public class QChatLoginResult {

    private final String account;
    private final String config;

    public QChatLoginResult(String account, String config) {
        this.account = account;
        this.config = config;
    }

    public String getAccount() {
        return account;
    }

    public String getConfig() {
        return config;
    }
}
