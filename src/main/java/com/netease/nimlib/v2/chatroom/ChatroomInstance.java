package com.netease.nimlib.v2.chatroom;

import android.content.Context;

import com.netease.nimlib.biz.request.BaseRequest;
import com.netease.nimlib.biz.response.Response;
import com.netease.nimlib.chatroom.response.ChatroomKickOutNotify;
import com.netease.nimlib.chatroom.response.ChatroomLoginResponse;
import com.netease.nimlib.push.net.NetworkConfig;
import com.netease.nimlib.push.net.lbs.LinkAddress;
import com.netease.nimlib.v2.chatroom.lbs.ChatroomLoginInfo;
import com.netease.nimlib.v2.chatroom.lbs.ChatroomLoginStateMachine;
import com.netease.nimlib.v2.login.V2LoginStateMachine;
import com.netease.nimlib.v2.network.login.event.LoginEvent;
import com.netease.nimlib.v2.network.login.event.LogoutEvent;
import com.netease.nimlib.v2.network.login.state.LoggedOutState;

/**
 * One chat-room client: its own link to the room's server and the login state machine that
 * enters the room on it. Link events and the room's answers are fed to the machine as events.
 */
public class ChatroomInstance implements NetworkConfig.Callback {

    private final int instanceId;
    private final ChatroomLoginStateMachine loginStateMachine;
    private final NetworkConfig link;

    public ChatroomInstance(Context context, int instanceId, V2LoginStateMachine.LoginStateListener<ChatroomLoginInfo> listener) {
        this.instanceId = instanceId;
        this.loginStateMachine = new ChatroomLoginStateMachine(context, this, listener);
        this.link = new NetworkConfig(this);
        loginStateMachine.start(link);
    }

    public int getInstanceId() {
        return instanceId;
    }

    public boolean send(BaseRequest request) {
        return link.send(request);
    }

    /**
     * An enter answer ends the login (200 enters, any other code fails it); a kick-out ends the
     * session.
     */
    public void handleResponse(Response response) {
        if (response instanceof ChatroomLoginResponse) {
            if (response.isSuccess()) {
                loginStateMachine.sendEvent(new LoginEvent.LoginSucceed(response));
            } else {
                loginStateMachine.sendEvent(new LogoutEvent.LoginFailed(response));
            }
        } else if (response instanceof ChatroomKickOutNotify) {
            link.closeConnection();
            loginStateMachine.sendEvent(new LogoutEvent.KickOut(response));
        }
    }

    @Override
    public void onConnected(LinkAddress address) {
        loginStateMachine.sendEvent(new LoginEvent.Connected(address));
    }

    @Override
    public void onConnectFailed(LinkAddress address, Throwable cause) {
        loginStateMachine.sendEvent(new LogoutEvent.Disconnect(new LoggedOutState.Reason(cause)));
    }

    @Override
    public void onClosed(LinkAddress address, Throwable cause) {
        loginStateMachine.sendEvent(new LogoutEvent.Disconnect(new LoggedOutState.Reason.DisconnectReason(cause, false)));
    }
}
