package com.netease.nimlib.v2.chatroom;

import android.content.Context;

import com.netease.nimlib.biz.BizManager;
import com.netease.nimlib.biz.request.BaseRequest;
import com.netease.nimlib.biz.response.Response;
import com.netease.nimlib.biz.response.ResponseParser.RawResponse;
import com.netease.nimlib.chatroom.request.ChatroomEnterRequest;
import com.netease.nimlib.chatroom.response.ChatroomKickOutNotify;
import com.netease.nimlib.chatroom.response.ChatroomLoginResponse;
import com.netease.nimlib.push.net.NetworkConfig;
import com.netease.nimlib.push.net.lbs.LinkAddress;
import com.netease.nimlib.push.packet.pack.PushPacket;
import com.netease.nimlib.v2.chatroom.lbs.ChatroomLoginInfo;
import com.netease.nimlib.v2.chatroom.lbs.ChatroomLoginStateMachine;
import com.netease.nimlib.v2.login.V2LoginStateMachine;
import com.netease.nimlib.v2.network.login.event.LoginEvent;
import com.netease.nimlib.v2.network.login.event.LogoutEvent;
import com.netease.nimlib.v2.network.login.state.LoggedOutState;

/**
 * One chat-room client: its own link to the room's server and the login state machine that
 * enters the room on it. Link events and the room's answers (service 36, read off the link by
 * BizManager) are fed to the machine as events.
 */
public class ChatroomInstance implements NetworkConfig.Callback, BizManager.Dispatcher {

    private final int instanceId;
    private final ChatroomLoginStateMachine loginStateMachine;
    private final NetworkConfig link;

    public ChatroomInstance(Context context, int instanceId, V2LoginStateMachine.LoginStateListener<ChatroomLoginInfo> listener) {
        this.instanceId = instanceId;
        this.loginStateMachine = new ChatroomLoginStateMachine(context, this, listener);
        this.link = new NetworkConfig(this);
        loginStateMachine.start(link);
        BizManager.getInstance().addDispatcher(this);
    }

    /**
     * Enters the room of loginInfo; its callbacks get the enter result or the error.
     */
    public void enter(ChatroomLoginInfo loginInfo) {
        loginStateMachine.login(loginInfo, false);
    }

    /**
     * Leaves the room: the logout request, then the machine's logout.
     */
    public void exit() {
        loginStateMachine.onReset();
        loginStateMachine.sendEvent(new LogoutEvent.Logout());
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
    public boolean dispatch(RawResponse raw, boolean fromLink) {
        // Frames of every link reach BizManager: an instance whose link is down takes none.
        if (raw.header.getServiceId() != ChatroomEnterRequest.SERVICE_ID || !link.isConnected()) {
            return false;
        }
        PushPacket body = new PushPacket();
        if (raw.body.remaining() > 0) {
            raw.body.unpack(body);
        }
        if (raw.header.getCommandId() == ChatroomEnterRequest.COMMAND_ID) {
            handleResponse(new ChatroomLoginResponse(raw.header, body));
        } else if (raw.header.getCommandId() == ChatroomKickOutNotify.COMMAND_ID) {
            handleResponse(new ChatroomKickOutNotify(raw.header, body));
        }
        return true;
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
