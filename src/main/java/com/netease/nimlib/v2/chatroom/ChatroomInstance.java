/*
 * Runs one chat-room client over its own NetworkConfig link and acts as that link's callback.
 * Connect, connect-failure and close events become login-machine events, and each frame of the
 * room's service is decoded here. A message send registers a PendingSend under a fresh serial and
 * writes the frame. It then waits until onFrame sees an answer with that serial or the link
 * closes, and finishSend settles it at most once. Member and queue notices are read from the frame
 * body and passed to the notification centers under this instance's id.
 */
package com.netease.nimlib.v2.chatroom;

import android.content.Context;
import android.os.SystemClock;

import com.netease.nimlib.biz.request.BaseRequest;
import com.netease.nimlib.biz.response.Response;
import com.netease.nimlib.biz.response.ResponseParser.RawResponse;
import com.netease.nimlib.chatroom.ChatroomSerial;
import com.netease.nimlib.chatroom.request.ChatroomEnterRequest;
import com.netease.nimlib.chatroom.request.ChatroomSendMessageRequest;
import com.netease.nimlib.chatroom.response.ChatroomKickOutNotify;
import com.netease.nimlib.chatroom.response.ChatroomLoginResponse;
import com.netease.nimlib.ipc.model.QuicConnector;
import com.netease.nimlib.push.net.NetworkConfig;
import com.netease.nimlib.push.net.lbs.LinkAddress;
import com.netease.nimlib.push.packet.pack.PushPacket;
import com.netease.nimlib.sdk.v2.V2NIMErrorCode;
import com.netease.nimlib.sdk.v2.V2NIMFailureCallback;
import com.netease.nimlib.sdk.v2.V2NIMSuccessCallback;
import com.netease.nimlib.sdk.v2.chatroom.enums.V2NIMChatroomMemberRole;
import com.netease.nimlib.sdk.v2.chatroom.enums.V2NIMChatroomStatus;
import com.netease.nimlib.sdk.v2.chatroom.model.V2NIMChatroomMember;
import com.netease.nimlib.sdk.v2.chatroom.model.V2NIMChatroomMessage;
import com.netease.nimlib.sdk.v2.chatroom.model.V2NIMChatroomQueueElement;
import com.netease.nimlib.sdk.v2.message.enums.V2NIMMessageSendingState;
import com.netease.nimlib.task.RequestContext;
import com.netease.nimlib.task.RequestDispatcher;
import com.netease.nimlib.v2.chatroom.lbs.ChatroomLoginInfo;
import com.netease.nimlib.v2.chatroom.lbs.ChatroomLoginStateMachine;
import com.netease.nimlib.v2.chatroom.model.ChatroomMessage;
import com.netease.nimlib.v2.chatroom.notification.ChatroomNotificationCenter;
import com.netease.nimlib.v2.chatroom.notification.ChatroomNotifier;
import com.netease.nimlib.v2.chatroom.notification.QueueNotificationCenter;
import com.netease.nimlib.v2.chatroom.sendevent.ChatroomSendEventManager;
import com.netease.nimlib.v2.error.NIMErrorImpl;
import com.netease.nimlib.v2.login.V2LoginStateMachine;
import com.netease.nimlib.v2.network.login.event.LoginEvent;
import com.netease.nimlib.v2.network.login.event.LogoutEvent;
import com.netease.nimlib.v2.network.login.state.LoggedOutState;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One chat-room client: its own link to the room's server and the login state machine that
 * enters the room on it. Link events and the room's answers (service 36, taken off its own link
 * before BizManager sees them) are fed to the machine as events; the room's member and queue notices go to the
 * notification centers, and sent messages wait here for the server's answer.
 */
public class ChatroomInstance implements NetworkConfig.Callback {

    /**
     * The id that every notification from this instance carries, and the key ChatroomCache stores
     * this instance's room packet under.
     */
    private final int instanceId;
    private final ChatroomLoginStateMachine loginStateMachine;
    /**
     * This instance's own connection; its events come back through the NetworkConfig.Callback
     * methods below.
     */
    private final NetworkConfig link;
    /** Sent messages waiting for the server's answer, by request serial. */
    private final Map<Short, PendingSend> pendingSends = new ConcurrentHashMap<>();

    /** Pushed by the server: a member entered (tag 1 = 1) or left (0) the room; tag 2 the account, tag 3 its role. */
    public static final byte MEMBER_NOTICE_ID = 5;
    /** Pushed by the server: the queue changed; tag 1 the kind (1 offer, 2 poll, 3 drop, 4 part clear, 5 batch update, 6 batch offer), tag 2 the elements as a JSON object. */
    public static final byte QUEUE_NOTICE_ID = 7;

    /**
     * The machine and the link both take this instance as their callback target, and start runs
     * last, once both fields hold their objects.
     */
    public ChatroomInstance(Context context, int instanceId, V2LoginStateMachine.LoginStateListener<ChatroomLoginInfo> listener) {
        this.instanceId = instanceId;
        this.loginStateMachine = new ChatroomLoginStateMachine(context, this, listener);
        this.link = new NetworkConfig(this);
        loginStateMachine.start(link);
    }

    /**
     * Enters the room of loginInfo; its callbacks get the enter result or the error.
     */
    public void enter(ChatroomLoginInfo loginInfo) {
        // Returns before the room answers; the enter answer arrives later through onFrame and
        // handleResponse, which turns it into a machine event.
        loginStateMachine.login(loginInfo, false);
    }

    /**
     * Leaves the room: the logout request, then the machine's logout; the client's listeners hear
     * the room exited.
     */
    public void exit() {
        // The machine is reset before the Logout event is sent, and the EXITED status is reported
        // right away with no error, without waiting on the link.
        loginStateMachine.onReset();
        loginStateMachine.sendEvent(new LogoutEvent.Logout());
        ChatroomNotifier.notifyStatus(instanceId, V2NIMChatroomStatus.V2NIM_CHATROOM_STATUS_EXITED, null);
    }

    /**
     * Leaves the room and closes the link.
     */
    public void destroy() {
        // exit runs before the link closes, so the logout step happens while the link is still
        // open.
        exit();
        link.closeConnection();
    }

    /**
     * Sends a message to the room entered with loginInfo, tracked from here to the server's
     * answer (ChatroomSendEventManager); the listeners hear it sending and then sent or failed.
     */
    public void sendMessage(ChatroomMessage message, ChatroomLoginInfo loginInfo,
                            V2NIMSuccessCallback<V2NIMChatroomMessage> success, V2NIMFailureCallback failure) {
        ChatroomSendEventManager tracker = ChatroomSendEventManager.getInstance();
        // Without loginInfo, the room and sender stay as the message already has them.
        if (loginInfo != null) {
            message.setRoomId(loginInfo.getRoomId());
            message.setSenderId(loginInfo.getAccountId());
        }
        // Create time is wall-clock milliseconds, while the tracker starts from elapsedRealtime, a
        // monotonic clock that ignores changes to the device clock.
        message.setCreateTime(System.currentTimeMillis());
        tracker.startTrackEvent(message, SystemClock.elapsedRealtime());
        ChatroomSendMessageRequest request = new ChatroomSendMessageRequest(message);
        // A fresh serial for each send, written into the header so the server's answer, matched in
        // onFrame by header serial, settles this send.
        short serial = ChatroomSerial.next();
        request.getHeader().setSerialId(serial);
        request.setRequestContext(new RequestContext().setArgs(new Object[]{message}));
        tracker.recordSerialIdOfProtocol(request);
        // The pending entry must exist before the frame goes out, because finishSend does nothing
        // for a serial it cannot find. This applies both on the failure path just below and when
        // onFrame gets the answer.
        pendingSends.put(serial, new PendingSend(message, success, failure));
        // Listeners hear SENDING before any write is tried, so a send that fails at once still
        // goes from SENDING to FAILED.
        message.setSendingState(V2NIMMessageSendingState.V2NIM_MESSAGE_SENDING_STATE_SENDING);
        ChatroomNotificationCenter.onSendMessageV2(instanceId, message, message.getSendingState(), null);
        QuicConnector packet = new QuicConnector(request.getHeader(), request.packRequest(), true);
        tracker.recordSendProtocolUi(packet);
        // When the link is not connected, the write is not attempted; either way the message fails
        // with the DISCONNECTED code, which is not 200.
        if (!link.isConnected() || !link.send(packet.toFrame())) {
            finishSend(serial, V2NIMErrorCode.V2NIM_ERROR_CODE_DISCONNECTED.getCode());
        }
    }

    /**
     * Settles one pending send from its result code: 200 means sent, and any other code (an answer
     * error, or DISCONNECTED from this class) means failed. Removing the entry first makes a
     * second call for the same serial, such as an answer arriving after a close, return at once.
     */
    private void finishSend(short serial, int code) {
        PendingSend pending = pendingSends.remove(serial);
        if (pending == null) {
            return;
        }
        ChatroomMessage message = pending.message;
        // Example: an answer header with resCode 200 gives SUCCEEDED and the success callback;
        // resCode 500 gives FAILED and an NIMErrorImpl carrying 500.
        boolean sent = code == 200;
        message.setSendingState(sent ? V2NIMMessageSendingState.V2NIM_MESSAGE_SENDING_STATE_SUCCEEDED
                : V2NIMMessageSendingState.V2NIM_MESSAGE_SENDING_STATE_FAILED);
        // State listeners and the tracker are updated on the calling thread; only the caller's
        // callbacks are posted through RequestDispatcher.
        ChatroomNotificationCenter.onSendMessageV2(instanceId, message, message.getSendingState(), null);
        ChatroomSendEventManager.getInstance().recordCallbackApi(message);
        ChatroomSendEventManager.getInstance().stopTrackEvent(message, code);
        RequestDispatcher.post(() -> {
            // Either callback may be null; a null one is skipped.
            if (sent && pending.success != null) {
                pending.success.onSuccess(message);
            } else if (!sent && pending.failure != null) {
                pending.failure.onFailure(new NIMErrorImpl(code));
            }
        });
    }

    public int getInstanceId() {
        return instanceId;
    }

    /**
     * Writes the request straight to the link with no pending entry, so no answer is matched to it
     * here; the result is whatever the link returns.
     */
    public boolean send(BaseRequest request) {
        return link.send(request);
    }

    /**
     * An enter answer ends the login (200 enters, any other code fails it); a kick-out ends the
     * session.
     */
    public void handleResponse(Response response) {
        // Enter answers are split on isSuccess into the machine's two outcomes.
        if (response instanceof ChatroomLoginResponse) {
            if (response.isSuccess()) {
                loginStateMachine.sendEvent(new LoginEvent.LoginSucceed(response));
            } else {
                loginStateMachine.sendEvent(new LogoutEvent.LoginFailed(response));
            }
        } else if (response instanceof ChatroomKickOutNotify) {
            // On kick-out, the link is closed before the machine hears the KickOut event.
            link.closeConnection();
            loginStateMachine.sendEvent(new LogoutEvent.KickOut(response));
        }
    }

    /**
     * The room's frames (service 36) read on this instance's own link; others go to BizManager.
     */
    @Override
    public boolean onFrame(RawResponse raw) {
        // Returning false lets the caller route frames of any other service elsewhere. Every
        // service-36 frame is claimed with true, even one whose command matches none below and is
        // dropped.
        if (raw.header.getServiceId() != ChatroomEnterRequest.SERVICE_ID) {
            return false;
        }
        PushPacket body = new PushPacket();
        // An empty body is not unpacked, which leaves an empty PushPacket for the handlers.
        if (raw.body.remaining() > 0) {
            raw.body.unpack(body);
        }
        if (raw.header.getCommandId() == ChatroomEnterRequest.COMMAND_ID) {
            handleResponse(new ChatroomLoginResponse(raw.header, body));
        } else if (raw.header.getCommandId() == ChatroomKickOutNotify.COMMAND_ID) {
            handleResponse(new ChatroomKickOutNotify(raw.header, body));
        } else if (raw.header.getCommandId() == ChatroomSendMessageRequest.COMMAND_ID) {
            // A send answer is settled from the header alone: its serial finds the PendingSend and
            // its resCode decides success.
            finishSend(raw.header.getSerialId(), raw.header.getResCode());
        } else if (raw.header.getCommandId() == MEMBER_NOTICE_ID) {
            onMemberNotice(body);
        } else if (raw.header.getCommandId() == QUEUE_NOTICE_ID) {
            // Queue notices pass tag 1 as the kind and tag 2 as the elements' JSON text.
            onQueueNotice(body.getInteger(1), body.getString(2));
        }
        return true;
    }

    /**
     * A tag 1 value of 0 means exit; any other value is treated as enter.
     */
    private void onMemberNotice(PushPacket body) {
        String account = body.getString(2);
        if (body.getInteger(1) == 0) {
            ChatroomNotificationCenter.onChatroomMemberExit(instanceId, account);
            return;
        }
        // The member's room id comes from the machine's current login info, and is null when there
        // is none.
        ChatroomLoginInfo info = (ChatroomLoginInfo) loginStateMachine.getLoginInfo();
        V2NIMChatroomMemberRole role = V2NIMChatroomMemberRole.typeOfValue(body.getInteger(3));
        ChatroomNotificationCenter.onChatroomMemberEnter(instanceId, new V2NIMChatroomMember(info == null ? null : info.getRoomId(), account, role));
    }

    /**
     * Turns the JSON object's key/value pairs into queue elements and posts them by kind. Null or
     * empty text counts as an empty object; text that does not parse drops the whole notice with
     * nothing posted.
     */
    private void onQueueNotice(int kind, String elementsJson) {
        List<V2NIMChatroomQueueElement> elements = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(elementsJson == null || elementsJson.isEmpty() ? "{}" : elementsJson);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Each key becomes an element key, and optString gives its value as text.
                elements.add(new V2NIMChatroomQueueElement(key, json.optString(key)));
            }
        } catch (JSONException e) {
            return;
        }
        // Single-element kinds take the first element in the object's key order, or null when
        // there is none. Example: kind 1 with {"k":"v"} posts an offer of element k/v.
        V2NIMChatroomQueueElement first = elements.isEmpty() ? null : elements.get(0);
        switch (kind) {
            case 1:
                QueueNotificationCenter.postOffered(instanceId, first);
                break;
            case 2:
                QueueNotificationCenter.postPolled(instanceId, first);
                break;
            case 3:
                // A drop posts no element.
                QueueNotificationCenter.postDropped(instanceId);
                break;
            case 4:
                QueueNotificationCenter.postPartCleared(instanceId, elements);
                break;
            case 5:
                QueueNotificationCenter.postBatchUpdated(instanceId, elements);
                break;
            case 6:
                QueueNotificationCenter.postBatchOffered(instanceId, elements);
                break;
            // Kinds outside 1 to 6 are ignored.
            default:
                break;
        }
    }

    @Override
    public void onConnected(LinkAddress address) {
        // A made connection becomes the machine's Connected event, carrying the address used.
        loginStateMachine.sendEvent(new LoginEvent.Connected(address));
    }

    @Override
    public void onConnectFailed(LinkAddress address, Throwable cause) {
        // A failed connect reaches the machine as a Disconnect carrying the cause.
        loginStateMachine.sendEvent(new LogoutEvent.Disconnect(new LoggedOutState.Reason(cause)));
    }

    @Override
    public void onClosed(LinkAddress address, Throwable cause) {
        // Pending sends fail with DISCONNECTED before the machine hears of the close. Iterating
        // the ConcurrentHashMap's keys while finishSend removes them is allowed and does not
        // throw.
        for (Short serial : pendingSends.keySet()) {
            finishSend(serial, V2NIMErrorCode.V2NIM_ERROR_CODE_DISCONNECTED.getCode());
        }
        loginStateMachine.sendEvent(new LogoutEvent.Disconnect(new LoggedOutState.Reason.DisconnectReason(cause, false)));
    }

    /**
     * One send's message and its caller's callbacks, held from sendMessage until finishSend
     * removes it.
     */
    private static final class PendingSend {
        final ChatroomMessage message;
        final V2NIMSuccessCallback<V2NIMChatroomMessage> success;
        final V2NIMFailureCallback failure;

        PendingSend(ChatroomMessage message, V2NIMSuccessCallback<V2NIMChatroomMessage> success, V2NIMFailureCallback failure) {
            this.message = message;
            this.success = success;
            this.failure = failure;
        }
    }
}
