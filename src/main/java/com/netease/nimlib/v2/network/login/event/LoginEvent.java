/*
 * What drives the login state machine. Events are queued by sendEvent and applied one at a time
 * on the state thread.
 */
package com.netease.nimlib.v2.network.login.event;

import com.netease.nimlib.biz.response.Response;
import com.netease.nimlib.push.net.lbs.LinkAddress;
import com.netease.nimlib.v2.network.LoginConfig;

public abstract class LoginEvent {

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

    /**
     * A login to start: from the API (not a retry), or a retry of the current login. Only API
     * logins are preprocessed.
     */
    public static class LoginRequest<T extends LoginConfig> extends LoginEvent {
        private final T loginConfig;
        private final boolean userRequest;
        private final boolean retry;
        private final boolean loginByRetry;

        public LoginRequest(T loginConfig, boolean userRequest, boolean retry, boolean loginByRetry) {
            this.loginConfig = loginConfig;
            this.userRequest = userRequest;
            this.retry = retry;
            this.loginByRetry = loginByRetry;
        }

        public T getLoginConfig() {
            return loginConfig;
        }

        /**
         * Whether the login was asked for through the API (also when retried), not by the
         * reconnect keeper.
         */
        public boolean isUserRequest() {
            return userRequest;
        }

        public boolean isRetry() {
            return retry;
        }

        /**
         * Whether a failure of this login is retried at once by the machine itself rather than
         * left to the reconnect keeper.
         */
        public boolean isLoginByRetry() {
            return loginByRetry;
        }

        public boolean requiresPreprocess() {
            return !retry;
        }

        @Override
        public String toString() {
            return "LoginRequest{user=" + userRequest + ", retry=" + retry + ", loginByRetry=" + loginByRetry + "}";
        }
    }

    /**
     * The link to address is up.
     */
    public static class Connected extends LoginEvent {
        private final LinkAddress linkAddress;

        public Connected(LinkAddress linkAddress) {
            this.linkAddress = linkAddress;
        }

        public LinkAddress getLinkAddress() {
            return linkAddress;
        }
    }

    /**
     * The server accepted the login.
     */
    public static class LoginSucceed extends LoginEvent {
        private final Response response;

        public LoginSucceed(Response response) {
            this.response = response;
        }

        public Response getResponse() {
            return response;
        }
    }
}
