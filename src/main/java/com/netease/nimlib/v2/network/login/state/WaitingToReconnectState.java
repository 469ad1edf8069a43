/*
 * A login waiting for the network: the next login request (the keeper's reconnect) connects.
 */
package com.netease.nimlib.v2.network.login.state;

import com.netease.nimlib.sdk.v2.auth.enums.V2NIMConnectStatus;
import com.netease.nimlib.sdk.v2.auth.enums.V2NIMLoginStatus;
import com.netease.nimlib.v2.login.V2LoginStateMachine;
import com.netease.nimlib.v2.network.LoginConfig;
import com.netease.nimlib.v2.network.login.event.LoginEvent;

/**
 * Entered from LoggedOutState when a LoginRequest arrives and isNetworkAvailable is false.
 */
public class WaitingToReconnectState<T extends LoginConfig> extends LoginState<T> {

    private final LoginEvent.LoginRequest<T> request;

    public WaitingToReconnectState(V2LoginStateMachine<T> machine, LoginEvent.LoginRequest<T> request) {
        super(machine);
        this.request = request;
    }

    public LoginEvent.LoginRequest<T> getRequest() {
        // The request that started the wait; the connect that ends it uses the newer request
        // instead.
        return request;
    }

    @Override
    @SuppressWarnings("unchecked")
    public LoginState<T> handleEvent(LoginEvent event) {
        if (event instanceof LoginEvent.LoginRequest) {
            // The new request replaces the one that waited, so ConnectingState uses its config and
            // flags, for example a keeper reconnect with retry true.
            return new ConnectingState<>(machine, (LoginEvent.LoginRequest<T>) event);
        }
        // A LogoutEvent ends the wait with its reason code; any other event keeps waiting.
        return loggedOut(event);
    }

    @Override
    protected void enter(LoginState<T> oldState, LoginEvent event) {
        machine.onEnterWaitingToReconnectState(oldState, event, this);
    }

    @Override
    public V2NIMLoginStatus getLoginStatus() {
        return V2NIMLoginStatus.V2NIM_LOGIN_STATUS_LOGINING;
    }

    @Override
    public V2NIMConnectStatus getConnectStatus() {
        // The only state that reports waiting; login status stays logging in.
        return V2NIMConnectStatus.V2NIM_CONNECT_STATUS_WAITING;
    }
}
