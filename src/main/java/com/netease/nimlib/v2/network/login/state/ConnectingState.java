/*
 * Opening the link for a login request; the link coming up moves on to logging in.
 */
package com.netease.nimlib.v2.network.login.state;

import com.netease.nimlib.argcheck.Clock;
import com.netease.nimlib.sdk.v2.auth.enums.V2NIMConnectStatus;
import com.netease.nimlib.sdk.v2.auth.enums.V2NIMLoginStatus;
import com.netease.nimlib.v2.login.V2LoginStateMachine;
import com.netease.nimlib.v2.network.LoginConfig;
import com.netease.nimlib.v2.network.login.event.LoginEvent;

/**
 * Entered from LoggedOutState when there is a network, or from WaitingToReconnectState on the next
 * login request. The request is handed on unchanged to LoggingInState.
 */
public class ConnectingState<T extends LoginConfig> extends LoginState<T> {

    private final LoginEvent.LoginRequest<T> request;

    public ConnectingState(V2LoginStateMachine<T> machine, LoginEvent.LoginRequest<T> request) {
        super(machine);
        this.request = request;
    }

    public LoginEvent.LoginRequest<T> getRequest() {
        return request;
    }

    @Override
    public LoginState<T> handleEvent(LoginEvent event) {
        if (event instanceof LoginEvent.Connected) {
            // The link address travels on with the same request, so the later states can still
            // report the address and whether this was a retry.
            return new LoggingInState<>(machine, request, ((LoginEvent.Connected) event).getLinkAddress());
        }
        // Any LogoutEvent ends in LoggedOutState with its reason code. Other events, a second
        // LoginRequest included, keep this state, and onEnter then does nothing.
        return loggedOut(event);
    }

    /**
     * After the machine's hook, the subclass checks the request and starts the connect.
     */
    @Override
    protected void enter(LoginState<T> oldState, LoginEvent event) {
        machine.onEnterConnectingState(oldState, event, this);
        // Runs after the hook, with the current time and the request's retry flag; the last
        // argument is false here.
        machine.checkLoginEvent(request, Clock.now(), request.isRetry(), false);
    }

    @Override
    public V2NIMLoginStatus getLoginStatus() {
        return V2NIMLoginStatus.V2NIM_LOGIN_STATUS_LOGINING;
    }

    @Override
    public V2NIMConnectStatus getConnectStatus() {
        return V2NIMConnectStatus.V2NIM_CONNECT_STATUS_CONNECTING;
    }
}
