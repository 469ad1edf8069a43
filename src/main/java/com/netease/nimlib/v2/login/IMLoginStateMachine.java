/*
 * The IM login state machine: finds a link address (LBS, then the fallbacks of LbsManager),
 * opens the link, sends the login request once the login info is ready and feeds the answer,
 * link breaks and the server's kick-outs back as events. Reconnects after a break are left to a
 * BackoffNetworkKeeper.
 */
package com.netease.nimlib.v2.login;

import android.content.Context;
import android.os.SystemClock;

import com.netease.nimlib.biz.BizManager;
import com.netease.nimlib.biz.request.auth.LoginRequest;
import com.netease.nimlib.biz.request.auth.LogoutRequest;
import com.netease.nimlib.biz.response.Response;
import com.netease.nimlib.biz.response.ResponseParser.RawResponse;
import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.push.net.NetworkConfig;
import com.netease.nimlib.push.net.lbs.LbsManager;
import com.netease.nimlib.push.net.lbs.LinkAddress;
import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.pack.PushPacket;
import com.netease.nimlib.sdk.v2.auth.enums.V2NIMLoginAuthType;
import com.netease.nimlib.sdk.v2.auth.option.V2NIMLoginOption;
import com.netease.nimlib.task.RequestContext;
import com.netease.nimlib.v2.LoginStatusHolder;
import com.netease.nimlib.v2.network.BackoffNetworkKeeper;
import com.netease.nimlib.v2.network.LoginInfo2;
import com.netease.nimlib.v2.network.ReconnectNetworkKeeper;
import com.netease.nimlib.v2.network.login.event.LoginEvent;
import com.netease.nimlib.v2.network.login.event.LogoutEvent;
import com.netease.nimlib.v2.network.login.state.LoggedInState;
import com.netease.nimlib.v2.network.login.state.LoggedOutState;
import com.netease.nimlib.v2.network.login.state.LoginState;

import java.io.IOException;

public class IMLoginStateMachine extends V2LoginStateMachine<LoginInfo2> implements NetworkConfig.Callback, BizManager.Dispatcher {

    private final Transitions transitions;

    public IMLoginStateMachine(Context context, LoginStateListener<LoginInfo2> listener, Transitions transitions) {
        super(context, listener);
        this.transitions = transitions;
    }

    /**
     * Starts the state thread over a new link and takes the server's kick-outs.
     */
    public void start() {
        NetworkConfig link = new NetworkConfig(this);
        BizManager.getInstance().setLink(link);
        BizManager.getInstance().addDispatcher(this);
        start(link);
    }

    /**
     * Logs out: tells the server when logged in, closes the link, stops reconnecting.
     */
    public void logout() {
        if (currentState instanceof LoggedInState) {
            BizManager.getInstance().send(new LogoutRequest());
        }
        if (connection != null) {
            connection.closeConnection();
        }
        if (pendingTask != null) {
            pendingTask.stop();
        }
        sendEvent(new LogoutEvent.Logout());
    }

    @Override
    public void onStateTransition(LoginState<LoginInfo2> oldState, LoginState<LoginInfo2> newState, LoginEvent event) {
        LoginStatusHolder.getInstance().setStatusHolder(newState);
        transitions.onTransition(oldState, newState, event);
    }

    /**
     * The logout, on the state thread: the keeper stops here too, as a link break handled just
     * before the logout (the server closing the link on it) has started it again.
     */
    @Override
    public void connect(LoggedOutState<LoginInfo2> oldState) {
        if (pendingTask != null) {
            pendingTask.stop();
        }
        super.connect(oldState);
    }

    @Override
    public void onReset() {
        Logger2.debug("IMLoginStateMachine", "reset " + getLoginInfo());
    }

    /**
     * Before the keeper takes over a broken login.
     */
    @Override
    public void onLoginEvent(LoginInfo2 loginInfo) {
        Logger2.debug("IMLoginStateMachine", "reconnect left to the keeper: " + loginInfo);
    }

    @Override
    public boolean checkLoginEvent(LoginEvent.LoginRequest<LoginInfo2> event, long ts, boolean cachedOld, boolean direct) {
        return checkLoginAllowed(ts, cachedOld, direct, event.isUserRequest());
    }

    /**
     * Picks the link address and opens the link; asks LBS first while it has not answered in
     * this run. Without any address the attempt ends as a broken connect.
     */
    @Override
    public boolean checkLoginAllowed(long timeout, boolean direct, boolean abandonCache, boolean userRequest) {
        LbsManager lbs = LbsManager.getInstance();
        if (lbs.getLbsResponse().isEmpty()) {
            lbs.requestAddress();
        }
        LinkAddress address = lbs.getLinkAddress();
        if (address == null) {
            sendEvent(new LogoutEvent.Disconnect(new LoggedOutState.Reason(new IOException("no link address"))));
            return false;
        }
        Logger2.debug("IMLoginStateMachine", "connect " + address.toDetailString());
        connection.connect(address);
        return true;
    }

    @Override
    public void onLoginInfoPrepared(LoginInfo2 loginInfo, boolean byRetry) {
        V2NIMLoginOption option = loginInfo.getOption();
        String token = loginInfo.getToken();
        String extension = null;
        if (option != null) {
            if (loginInfo.getAuthType() == V2NIMLoginAuthType.V2NIM_LOGIN_AUTH_TYPE_DYNAMIC_TOKEN && option.getTokenProvider() != null) {
                token = option.getTokenProvider().getToken(loginInfo.getAccount());
            }
            if (option.getLoginExtensionProvider() != null) {
                extension = option.getLoginExtensionProvider().getLoginExtension(loginInfo.getAccount());
            }
        }
        LoginRequest request = new LoginRequest(loginInfo, token, extension);
        final long sent = SystemClock.elapsedRealtime();
        request.setRequestContext(new RequestContext() {
            @Override
            protected void onFinish() {
                Response response = (Response) getResult();
                if (getResultCode() == 200) {
                    // the login answer carries the server's time at tag 2
                    BizManager.getInstance().getTimeSync().onServerTime(response.getPacket().getLong(2), sent, SystemClock.elapsedRealtime());
                    sendEvent(new LoginEvent.LoginSucceed(response));
                } else if (getResultCode() != BizManager.CODE_LINK_FAILED) {
                    // A link that failed under the request is reported by the link itself.
                    sendEvent(new LogoutEvent.LoginFailed(response));
                }
            }
        });
        BizManager.getInstance().send(request);
    }

    /**
     * A login of another account while logged in: the current one is logged out on the server
     * and the new one goes on as a fresh login.
     */
    @Override
    public boolean handleLoggedInLogin(LoggedInState<LoginInfo2> currentState, LoginInfo2 newLoginInfo) {
        BizManager.getInstance().send(new LogoutRequest());
        return false;
    }

    @Override
    public void handleOfflineLogin(LoginInfo2 newLoginInfo) {
        loginPending = Boolean.FALSE;
    }

    @Override
    public ReconnectNetworkKeeper createConnection(ReconnectNetworkKeeper.Listener listener) {
        return new BackoffNetworkKeeper(listener);
    }

    /**
     * 399: the login gives up.
     */
    @Override
    public void onLoggedOut(LoggedOutState<LoginInfo2> state, LogoutEvent.LoginFailed event, int errorCode, boolean byAPI) {
        onEnterLoggedOutByLoginFailedToGiveUp(state, event, byAPI, true);
    }

    @Override
    public void onEnterLoggedOutByLoginFailedToGiveUp(LoggedOutState<LoginInfo2> newState, LogoutEvent.LoginFailed event, boolean byRetry, boolean isFinalRetry) {
        super.onEnterLoggedOutByLoginFailedToGiveUp(newState, event, byRetry, isFinalRetry);
        transitions.onGiveUp(event.getResult().getCode());
    }

    @Override
    public void onEnterLoggedOutByDisconnectToGiveUp(LoginState<LoginInfo2> oldState, LoggedOutState<LoginInfo2> newState, LoggedOutState.Reason reason, boolean networkReconnect, boolean byRetry, boolean isFinalRetry) {
        super.onEnterLoggedOutByDisconnectToGiveUp(oldState, newState, reason, networkReconnect, byRetry, isFinalRetry);
        transitions.onGiveUp(BizManager.CODE_LINK_FAILED);
    }

    @Override
    public Object getLoginExtra() {
        return getLoginInfo();
    }

    @Override
    public void onConnected(LinkAddress address) {
        LbsManager.getInstance().getLinkCache(address).onLinkConnectSucceed(address.host, address.port);
        sendEvent(new LoginEvent.Connected(address));
    }

    @Override
    public void onConnectFailed(LinkAddress address, Throwable cause) {
        LbsManager.getInstance().getLinkCache(address).onLinkConnectFailed(address);
        sendEvent(new LogoutEvent.Disconnect(new LoggedOutState.Reason(cause)));
    }

    @Override
    public void onClosed(LinkAddress address, Throwable cause) {
        sendEvent(new LogoutEvent.Disconnect(new LoggedOutState.Reason.DisconnectReason(cause, false)));
    }

    /**
     * Takes the server's kick-out push: the link is closed and not reconnected.
     */
    @Override
    public boolean dispatch(RawResponse raw, boolean fromLink) {
        PacketHeader header = raw.header;
        if (header.getServiceId() != LoginRequest.SERVICE_ID || header.getCommandId() != LogoutRequest.KICK_OUT_COMMAND_ID) {
            return false;
        }
        PushPacket body = new PushPacket();
        raw.body.unpack(body);
        if (pendingTask != null) {
            pendingTask.stop();
        }
        connection.closeConnection();
        sendEvent(new LogoutEvent.KickOut(new Response(header, body)));
        return true;
    }

    /**
     * Hears every state change, on the state thread.
     */
    public interface Transitions {
        void onTransition(LoginState<LoginInfo2> oldState, LoginState<LoginInfo2> newState, LoginEvent event);

        /**
         * A login gave up for good, with the code it failed with.
         */
        void onGiveUp(int code);
    }
}
