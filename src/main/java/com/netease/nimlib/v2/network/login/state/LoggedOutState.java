/*
 * Not logged in, with the reason: 0 never logged in, 1 logout, 2 kick-out, 3 disconnect, 4 login
 * failed. A login request starts connecting, or waits for the network when there is none; a
 * logout turns any other reason into a logout.
 */
package com.netease.nimlib.v2.network.login.state;

import com.netease.nimlib.sdk.v2.auth.enums.V2NIMConnectStatus;
import com.netease.nimlib.sdk.v2.auth.enums.V2NIMLoginStatus;
import com.netease.nimlib.v2.login.V2LoginStateMachine;
import com.netease.nimlib.v2.network.LoginConfig;
import com.netease.nimlib.v2.network.login.event.LoginEvent;
import com.netease.nimlib.v2.network.login.event.LogoutEvent;

public class LoggedOutState<T extends LoginConfig> extends LoginState<T> {

    private final int reason;
    private boolean retryable;

    public LoggedOutState(V2LoginStateMachine<T> machine, int reason) {
        super(machine);
        this.reason = reason;
    }

    public static <T extends LoginConfig> LoggedOutState<T> create(V2LoginStateMachine<T> machine) {
        return new LoggedOutState<>(machine, 0);
    }

    public int getReason() {
        return reason;
    }

    public boolean isRetryable() {
        return retryable;
    }

    public void setRetryable(boolean retryable) {
        this.retryable = retryable;
    }

    @Override
    @SuppressWarnings("unchecked")
    public LoginState<T> handleEvent(LoginEvent event) {
        if (event instanceof LoginEvent.LoginRequest) {
            LoginEvent.LoginRequest<T> request = (LoginEvent.LoginRequest<T>) event;
            if (!machine.isNetworkAvailable()) {
                return new WaitingToReconnectState<>(machine, request);
            }
            return new ConnectingState<>(machine, request);
        }
        // A logout after a link break still ends as a logout, so the machine's logout hook runs.
        if (event instanceof LogoutEvent.Logout && reason != 1) {
            return loggedOut(event);
        }
        return this;
    }

    @Override
    protected void enter(LoginState<T> oldState, LoginEvent event) {
        machine.onEnterLoggedOutState(oldState, event, this);
    }

    @Override
    public V2NIMLoginStatus getLoginStatus() {
        return V2NIMLoginStatus.V2NIM_LOGIN_STATUS_LOGOUT;
    }

    @Override
    public V2NIMConnectStatus getConnectStatus() {
        return V2NIMConnectStatus.V2NIM_CONNECT_STATUS_DISCONNECTED;
    }

    @Override
    public String toString() {
        return "LoggedOutState{" + reason + "}";
    }

    /**
     * Why a link broke.
     */
    public static class Reason {
        private final Throwable cause;

        public Reason(Throwable cause) {
            this.cause = cause;
        }

        public Throwable getCause() {
            return cause;
        }

        @Override
        public String toString() {
            return getClass().getSimpleName() + "{" + cause + "}";
        }

        /**
         * A link that broke after it was up; networkReconnect when it was broken on purpose for
         * a network change.
         */
        public static class DisconnectReason extends Reason {
            private final boolean networkReconnect;

            public DisconnectReason(Throwable cause, boolean networkReconnect) {
                super(cause);
                this.networkReconnect = networkReconnect;
            }

            public boolean isNetworkReconnect() {
                return networkReconnect;
            }
        }
    }
}
