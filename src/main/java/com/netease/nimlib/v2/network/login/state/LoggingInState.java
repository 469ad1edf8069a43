/*
 * The link is up and the login request is out; the server's answer ends it.
 */
package com.netease.nimlib.v2.network.login.state;

import com.netease.nimlib.push.net.lbs.LinkAddress;
import com.netease.nimlib.sdk.v2.auth.enums.V2NIMConnectStatus;
import com.netease.nimlib.sdk.v2.auth.enums.V2NIMLoginStatus;
import com.netease.nimlib.v2.login.V2LoginStateMachine;
import com.netease.nimlib.v2.network.LoginConfig;
import com.netease.nimlib.v2.network.login.event.LoginEvent;

/**
 * Entered from ConnectingState on Connected, with that state's request and the new link address.
 */
public class LoggingInState<T extends LoginConfig> extends LoginState<T> {

    private final LoginEvent.LoginRequest<T> request;
    private final LinkAddress linkAddress;

    public LoggingInState(V2LoginStateMachine<T> machine, LoginEvent.LoginRequest<T> request, LinkAddress linkAddress) {
        super(machine);
        this.request = request;
        this.linkAddress = linkAddress;
    }

    public T getLoginInfo() {
        // The config of the request that is logging in, carried over from ConnectingState.
        return request.getLoginConfig();
    }

    public boolean isRetryAttempt() {
        return request.isRetry();
    }

    public LinkAddress getLinkAddress() {
        return linkAddress;
    }

    @Override
    public LoginState<T> handleEvent(LoginEvent event) {
        if (event instanceof LoginEvent.LoginSucceed) {
            // The same request and link address move on, together with the server's response, so
            // LoggedInState can answer isFirstLogin and isFromRetry from the original request.
            return new LoggedInState<>(machine, request, ((LoginEvent.LoginSucceed) event).getResponse(), linkAddress);
        }
        // LoginFailed gives LoggedOutState with reason 4, and the other LogoutEvents give 1 to 3.
        // A LoginRequest or a repeated Connected leaves this state as it is.
        return loggedOut(event);
    }

    @Override
    protected void enter(LoginState<T> oldState, LoginEvent event) {
        machine.onEnterLoggingInState(oldState, event, this);
    }

    @Override
    public V2NIMLoginStatus getLoginStatus() {
        return V2NIMLoginStatus.V2NIM_LOGIN_STATUS_LOGINING;
    }

    @Override
    public V2NIMConnectStatus getConnectStatus() {
        // Already connected while the login status is still logging in, because the link is up but
        // the server has not answered yet.
        return V2NIMConnectStatus.V2NIM_CONNECT_STATUS_CONNECTED;
    }
}
