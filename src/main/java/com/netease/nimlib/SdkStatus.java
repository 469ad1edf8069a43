/*
 * The IM login's status as the V1 code reads it, from the login service, and the account's other
 * clients.
 */
package com.netease.nimlib;

import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.v2.auth.enums.V2NIMLoginStatus;
import com.netease.nimlib.v2.login.LoginServiceImpl;

public final class SdkStatus {

    private SdkStatus() {
    }

    public static StatusCode getStatus() {
        V2NIMLoginStatus status = LoginServiceImpl.getInstance().getLoginStatus();
        if (status == V2NIMLoginStatus.V2NIM_LOGIN_STATUS_LOGINED) {
            return StatusCode.LOGINED;
        }
        return status == V2NIMLoginStatus.V2NIM_LOGIN_STATUS_LOGINING ? StatusCode.LOGINING : StatusCode.UNLOGIN;
    }

    /**
     * The account's other logged-in clients, as the login keeps them.
     */
    public static java.util.List<com.netease.nimlib.v2.network.model.LoginClient> getOtherClients() {
        return com.netease.nimlib.v2.LoginClientCache.getInstance().getClients();
    }

    public static boolean isLoggedIn() {
        return getStatus() == StatusCode.LOGINED;
    }
}
