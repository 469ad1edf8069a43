/*
 * Logged in on a link, with the server's login response.
 */
package com.netease.nimlib.v2.network.login.state;

import com.netease.nimlib.biz.response.Response;
import com.netease.nimlib.push.net.lbs.LinkAddress;
import com.netease.nimlib.sdk.v2.auth.enums.V2NIMConnectStatus;
import com.netease.nimlib.sdk.v2.auth.enums.V2NIMLoginStatus;
import com.netease.nimlib.v2.login.V2LoginStateMachine;
import com.netease.nimlib.v2.network.LoginConfig;
import com.netease.nimlib.v2.network.login.event.LoginEvent;

/**
 * Reached only from LoggingInState on LoginSucceed. Request, response and link address are fixed
 * for as long as this state lasts.
 */
public class LoggedInState<T extends LoginConfig> extends LoginState<T> {

    private final LoginEvent.LoginRequest<T> request;
    private final Response response;
    private final LinkAddress linkAddress;

    public LoggedInState(V2LoginStateMachine<T> machine, LoginEvent.LoginRequest<T> request, Response response, LinkAddress linkAddress) {
        super(machine);
        this.request = request;
        this.response = response;
        this.linkAddress = linkAddress;
    }

    /**
     * True when the login was asked for through the API, false for a reconnect of the keeper.
     */
    public boolean isFirstLogin() {
        // BaseLoginStateMachine.reconnect passes userRequest false, so a reconnect gives false
        // here even though the account was logged in before.
        return request.isUserRequest();
    }

    public boolean isFromRetry() {
        // True for reconnects from BaseLoginStateMachine.reconnect, which pass retry true.
        return request.isRetry();
    }

    public Response getResponse() {
        return response;
    }

    public LinkAddress getLinkAddress() {
        return linkAddress;
    }

    /**
     * Login failures and login requests that arrive late change nothing.
     */
    @Override
    public LoginState<T> handleEvent(LoginEvent event) {
        if (event instanceof LoginEvent.LoginRequest || event instanceof com.netease.nimlib.v2.network.login.event.LogoutEvent.LoginFailed) {
            // Returning this makes onEnter skip enter, so no hook runs and the login stays as it
            // is.
            return this;
        }
        // Logout, KickOut and Disconnect give LoggedOutState with codes 1, 2 and 3. Other events,
        // such as a repeated Connected or LoginSucceed, keep this state.
        return loggedOut(event);
    }

    @Override
    protected void enter(LoginState<T> oldState, LoginEvent event) {
        machine.onEnterLoggedInState(oldState, event, this);
    }

    @Override
    public V2NIMLoginStatus getLoginStatus() {
        return V2NIMLoginStatus.V2NIM_LOGIN_STATUS_LOGINED;
    }

    @Override
    public V2NIMConnectStatus getConnectStatus() {
        // Reports connected for as long as this state is current; a Disconnect moves on to
        // LoggedOutState, which reports disconnected.
        return V2NIMConnectStatus.V2NIM_CONNECT_STATUS_CONNECTED;
    }
}
