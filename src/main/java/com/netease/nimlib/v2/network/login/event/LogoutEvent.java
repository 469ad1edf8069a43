/*
 * Events that end in the logged-out state, each with its reason.
 */
package com.netease.nimlib.v2.network.login.event;

import com.netease.nimlib.biz.response.Response;
import com.netease.nimlib.v2.network.login.state.LoggedOutState;

/**
 * Each subclass is also a LoginEvent, so LoginState.loggedOut turns any of them into a new
 * LoggedOutState that carries its reason code.
 */
public abstract class LogoutEvent extends LoginEvent {

    /**
     * The reason LoggedOutState gets: 1 logout, 2 kick-out, 3 disconnect, 4 login failed.
     */
    public abstract int getReasonCode();

    /**
     * Holds nothing. In a LoggedOutState whose reason is not 1, it still gives a new
     * LoggedOutState(1), so the logged-out hook runs again.
     */
    public static class Logout extends LogoutEvent {
        @Override
        public int getReasonCode() {
            return 1;
        }
    }

    public static class KickOut extends LogoutEvent {
        private final Response notify;

        /**
         * notify is kept as given, with no null check.
         */
        public KickOut(Response notify) {
            this.notify = notify;
        }

        public Response getNotify() {
            return notify;
        }

        @Override
        public int getReasonCode() {
            return 2;
        }
    }

    /**
     * reason is kept as given; toString prints it, so a null reason prints "Disconnect{null}".
     */
    public static class Disconnect extends LogoutEvent {
        private final LoggedOutState.Reason reason;

        public Disconnect(LoggedOutState.Reason reason) {
            this.reason = reason;
        }

        public LoggedOutState.Reason getReason() {
            return reason;
        }

        @Override
        public int getReasonCode() {
            return 3;
        }

        @Override
        public String toString() {
            return "Disconnect{" + reason + "}";
        }
    }

    public static class LoginFailed extends LogoutEvent {
        private final Response result;

        public LoginFailed(Response result) {
            this.result = result;
        }

        public Response getResult() {
            return result;
        }

        @Override
        public int getReasonCode() {
            return 4;
        }

        @Override
        public String toString() {
            // toString reads result.getCode(), so it needs a non-null result.
            return "LoginFailed{" + result.getCode() + "}";
        }
    }
}
