/*
 * Holds the current login state machine for process-wide lookup and reports its login and connect
 * status, defaulting to logged out and disconnected while none is set.
 */
package com.netease.nimlib.v2;

import com.netease.nimlib.sdk.v2.auth.enums.V2NIMConnectStatus;
import com.netease.nimlib.sdk.v2.auth.enums.V2NIMLoginStatus;
import com.netease.nimlib.v2.network.LoginInfo2;
import com.netease.nimlib.v2.network.login.state.LoginState;

public class LoginStatusHolder {
    private static final LoginStatusHolder instance = new LoginStatusHolder();
    private LoginState<LoginInfo2> statusHolder = null;

    public static LoginStatusHolder getInstance() {
        return instance;
    }

    public void setStatusHolder(LoginState<LoginInfo2> statusHolder) {
        this.statusHolder = statusHolder;
    }

    public LoginState<LoginInfo2> getStatusHolder() {
        return statusHolder;
    }

    public V2NIMLoginStatus getLoginStatus() {
        // The field is read once so that the null check and the call use the same object even if
        // setStatusHolder runs in between; getConnectStatus does the same.
        LoginState<LoginInfo2> sh = statusHolder;
        V2NIMLoginStatus status = sh == null ? V2NIMLoginStatus.V2NIM_LOGIN_STATUS_LOGOUT : sh.getLoginStatus();
        return status;
    }

    public V2NIMConnectStatus getConnectStatus() {
        LoginState<LoginInfo2> sh = statusHolder;
        V2NIMConnectStatus status = sh == null ? V2NIMConnectStatus.V2NIM_CONNECT_STATUS_DISCONNECTED : sh.getConnectStatus();
        return status;
    }
}
