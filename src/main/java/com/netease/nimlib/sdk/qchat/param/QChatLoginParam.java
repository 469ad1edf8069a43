/*
 * QChat's login on its own link: the account and its token; the app key is the SDK's.
 */
package com.netease.nimlib.sdk.qchat.param;

import android.text.TextUtils;

import com.netease.nimlib.SdkConfig;

public class QChatLoginParam {

    private final String account;
    private final String token;

    public QChatLoginParam(String account, String token) {
        this.account = account;
        this.token = token;
    }

    public String getAccount() {
        return account;
    }

    public String getToken() {
        return token;
    }

    public String getAppKey() {
        return SdkConfig.getAppKey();
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(account) && !TextUtils.isEmpty(token);
    }
}
