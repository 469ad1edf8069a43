/*
 * How the account is checked on entering a chat room: the auth type, the provider of a dynamic
 * token and the provider of the login extension.
 */
package com.netease.nimlib.sdk.v2.chatroom.option;

import com.netease.nimlib.sdk.v2.auth.enums.V2NIMLoginAuthType;

public class V2NIMChatroomLoginOption {

    private V2NIMLoginAuthType authType = V2NIMLoginAuthType.V2NIM_LOGIN_AUTH_TYPE_DEFAULT;
    private TokenProvider tokenProvider;
    private LoginExtensionProvider loginExtensionProvider;

    public V2NIMLoginAuthType getAuthType() {
        return authType;
    }

    public void setAuthType(V2NIMLoginAuthType authType) {
        this.authType = authType;
    }

    public TokenProvider getTokenProvider() {
        return tokenProvider;
    }

    public void setTokenProvider(TokenProvider tokenProvider) {
        this.tokenProvider = tokenProvider;
    }

    public LoginExtensionProvider getLoginExtensionProvider() {
        return loginExtensionProvider;
    }

    public void setLoginExtensionProvider(LoginExtensionProvider loginExtensionProvider) {
        this.loginExtensionProvider = loginExtensionProvider;
    }

    public interface TokenProvider {
        String getToken(String accountId, String roomId);
    }

    public interface LoginExtensionProvider {
        String getLoginExtension(String accountId, String roomId);
    }
}
