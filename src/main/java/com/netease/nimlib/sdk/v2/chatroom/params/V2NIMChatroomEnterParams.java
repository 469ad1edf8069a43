/*
 * What a chat room is entered with: the account and its token (or anonymous), how the account is
 * checked, whether the room's addresses are looked up (LBS) and the app's link provider.
 */
package com.netease.nimlib.sdk.v2.chatroom.params;

import com.netease.nimlib.sdk.v2.chatroom.config.V2NIMChatroomLinkProvider;
import com.netease.nimlib.sdk.v2.chatroom.option.V2NIMChatroomLoginOption;

/**
 * Mutable holder of what a chat room is entered with, filled by setters before it is passed to
 * V2NIMChatroomClient.enter. It names the account and token or anonymous mode, whether the SDK
 * looks up addresses itself, the app's link provider, and how the account is checked.
 */
public class V2NIMChatroomEnterParams {

    private String accountId;
    private String token;
    private boolean anonymousMode;
    /**
     * This is true by default, so the SDK looks up the room's addresses unless told not to; when
     * it looks up none, V2NIMChatroomLinkProvider is the source.
     */
    private boolean lbsEnabled = true;
    private V2NIMChatroomLinkProvider linkProvider;
    /**
     * Starts as a default option with the default auth type, so reading it before any setter gives
     * a usable value; setLoginOption(null) replaces it with null.
     */
    private V2NIMChatroomLoginOption loginOption = new V2NIMChatroomLoginOption();

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isAnonymousMode() {
        return anonymousMode;
    }

    public void setAnonymousMode(boolean anonymousMode) {
        this.anonymousMode = anonymousMode;
    }

    public boolean isLbsEnabled() {
        return lbsEnabled;
    }

    public void setLbsEnabled(boolean lbsEnabled) {
        this.lbsEnabled = lbsEnabled;
    }

    public V2NIMChatroomLinkProvider getLinkProvider() {
        return linkProvider;
    }

    public void setLinkProvider(V2NIMChatroomLinkProvider linkProvider) {
        this.linkProvider = linkProvider;
    }

    public V2NIMChatroomLoginOption getLoginOption() {
        return loginOption;
    }

    public void setLoginOption(V2NIMChatroomLoginOption loginOption) {
        this.loginOption = loginOption;
    }
}
