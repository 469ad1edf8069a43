/*
 * The part of a login state machine its reconnect keeper talks to: starting a login, and the
 * answers the keeper asks for (is there a network, how long to wait without one).
 */
package com.netease.nimlib.v2.network.login.event;

import com.netease.nimlib.SdkConfig;
import com.netease.nimlib.argcheck.NetworkUtils;
import com.netease.nimlib.v2.network.LoginConfig;
import com.netease.nimlib.v2.network.ReconnectNetworkKeeper;

public abstract class BaseLoginStateMachine<T extends LoginConfig> implements ReconnectNetworkKeeper.Listener {

    public abstract void sendEvent(LoginEvent event);

    public abstract T getLoginInfo();

    /**
     * Queues a login request for loginConfig.
     */
    public void doLogin(T loginConfig, boolean userRequest, boolean retry, boolean loginByRetry) {
        sendEvent(new LoginEvent.LoginRequest<>(loginConfig, userRequest, retry, loginByRetry));
    }

    /**
     * The keeper's reconnect: a retry of the current login, left to the keeper if it fails.
     */
    @Override
    public void reconnect() {
        T loginInfo = getLoginInfo();
        if (loginInfo != null) {
            doLogin(loginInfo, false, true, false);
        }
    }

    @Override
    public boolean isNetworkAvailable() {
        return NetworkUtils.isNetworkConnected(SdkConfig.getContext());
    }

    /**
     * 0: the keeper's default wait without a network.
     */
    @Override
    public int getFallbackDelaySeconds() {
        return 0;
    }
}
