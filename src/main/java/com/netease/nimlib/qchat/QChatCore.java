/*
 * What both QChat cores (its own link and login, or bound to IM) do: send requests, and take what
 * comes back. dispatch routes an event by its command: a login answer (or its timeout) to the
 * login, a logout answer to onLogout, a kick-out to the observers and onKickedOut, a received
 * message to the attachment helper (observers, caches, report) and the packet cache, the kicked
 * clients to the kicking caller; any other answer goes to the task or the caller of the request it answers.
 */
package com.netease.nimlib.qchat;

import android.content.Context;

import com.netease.nimlib.argcheck.JsonHelper;
import com.netease.nimlib.biz.RequestDispatcher;
import com.netease.nimlib.biz.request.BaseRequest;
import com.netease.nimlib.biz.response.BaseEvent;
import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.qchat.core.QChatSession;
import com.netease.nimlib.qchat.link.QChatLinkHelper;
import com.netease.nimlib.qchat.model.QChatMessageImpl;
import com.netease.nimlib.qchat.protocol.response.KickedOutEvent;
import com.netease.nimlib.qchat.protocol.response.QChatLoginResponse;
import com.netease.nimlib.sdk.qchat.event.QChatKickedOutEvent;
import com.netease.nimlib.sdk.qchat.result.QChatKickOtherClientsResult;
import com.netease.nimlib.task.RequestContext;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

public abstract class QChatCore {

    public abstract void start(Context context);

    public abstract void shutdown();

    public abstract boolean sendRequest(BaseRequest request);

    public abstract boolean trySendRequest(BaseRequest request);

    public abstract boolean sendDelayedRequest(long timeout, BaseRequest request);

    public abstract boolean dispatchRequest(BaseRequest request);

    public abstract boolean dispatchSession(QChatSession session);

    public abstract boolean acceptEvent(com.netease.nimlib.biz.event.BaseEvent event);

    public abstract BaseRequest findRequest(com.netease.nimlib.biz.event.BaseEvent event);

    public abstract boolean handleEvent(com.netease.nimlib.biz.event.BaseEvent event);

    public abstract void notifyFailure(com.netease.nimlib.biz.event.BaseEvent.FailureEvent event);

    public abstract void onKickedOut(KickedOutEvent event);

    public abstract void onLogout(int code);

    /**
     * Sends a task's request; one that can't go out fails with 1000.
     */
    public void execute(QChatSession session) {
        if (!dispatchRequest(session.getRequest())) {
            session.fail(1000);
        }
    }

    public boolean dispatch(QChatSession session) {
        return dispatchSession(session);
    }

    public boolean dispatchCached(BaseEvent event) {
        return dispatch(event);
    }

    /** The latest download token read from a download URL. */
    private volatile String nosToken;

    public boolean dispatchCached(com.netease.nimlib.biz.request.nos.TokenRequest request) {
        nosToken = request.getToken();
        return true;
    }

    public boolean dispatch(BaseEvent event) {
        PacketHeader header = event.getHeader();
        BaseRequest request = RequestDispatcher.getInstance().take(header, "Default_QChat_Id");
        if (header.getServiceId() == QChatLinkHelper.SERVICE_ID) {
            switch (header.getCommandId()) {
                case QChatLinkHelper.CMD_LOGIN:
                    QChatLegacyCore.getSingleton().onLoginResponse(new QChatLoginResponse(header, event.getPacket()));
                    return true;
                case QChatLinkHelper.CMD_LOGOUT:
                    onLogout(event.getResCode());
                    return true;
                case QChatLinkHelper.CMD_KICKED_OUT:
                    KickedOutEvent kicked = new KickedOutEvent(header, event.getPacket());
                    QChatObserverNotifier.observeKickedOut(new QChatKickedOutEvent(kicked.getReason(), kicked.getFromDevice()));
                    onKickedOut(kicked);
                    return true;
                case QChatLinkHelper.CMD_RECEIVE_MESSAGE:
                    QChatMessageImpl message = QChatMessageImpl.fromPacket(event.getPacket());
                    QChatAttachmentHelper.onMessagesReceived(java.util.Collections.singletonList(message), "qchat");
                    com.netease.nimlib.qchat.cache.QChatMessageCacheManager.getInstance().postComingMessage(event.getPacket());
                    return true;
                case QChatLinkHelper.CMD_KICK_OTHER_CLIENTS:
                    if (request != null && request.getRequestContext() != null) {
                        List<String> clients = new ArrayList<>();
                        JSONArray ids = JsonHelper.parseArray(event.getPacket().getString(1));
                        for (int i = 0; ids != null && i < ids.length(); i++) {
                            clients.add(ids.optString(i));
                        }
                        request.getRequestContext().setCode(event.getResCode()).setResult(new QChatKickOtherClientsResult(clients)).reply();
                    }
                    return request != null;
                default:
                    break;
            }
        }
        if (event instanceof com.netease.nimlib.biz.event.BaseEvent && handleEvent((com.netease.nimlib.biz.event.BaseEvent) event)) {
            return true;
        }
        if (request == null) {
            Logger2.debug("QChatCore", "no request for " + header);
            return false;
        }
        RequestContext context = request.getRequestContext();
        if (context != null) {
            context.setCode(event.getResCode()).setResult(event).reply();
        }
        return true;
    }

    /**
     * Pushes are routed by their command in dispatch, whether these were called or not.
     */
    protected void observeNotifications() {
        Logger2.debug("QChatCore", "observe notifications");
    }

    protected void observeRoomEvents() {
        Logger2.debug("QChatCore", "observe room events");
    }

    protected void observeSessionEvents() {
        Logger2.debug("QChatCore", "observe session events");
    }
}
