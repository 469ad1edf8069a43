/*
 * Runs QChat on the IM connection when QChat is bound to the IM login. Requests and sessions are
 * registered with the request dispatcher under the fixed QChat id and then handed to BizManager.
 * Incoming events are also resolved by BizManager, and failures return through the registered
 * listener into BizManager. Its own state is a response manager started and stopped with the core,
 * plus the shared QChat cache it clears on logout, kick-out and shutdown.
 */
package com.netease.nimlib.qchat;

import android.content.Context;

import com.netease.nimlib.biz.BizManager;
import com.netease.nimlib.biz.CorruptionStore;
import com.netease.nimlib.biz.event.BaseEvent;
import com.netease.nimlib.biz.request.BaseRequest;
import com.netease.nimlib.sdk.qchat.event.QChatStatusChangeEvent;
import com.netease.nimlib.qchat.protocol.request.PushPacketRequest;
import com.netease.nimlib.qchat.protocol.response.KickedOutEvent;
import com.netease.nimlib.sdk.StatusCode;

public class QChatV2Core extends QChatCore {

    private final QChatResponseManager cache = new QChatResponseManager();
    /**
     * Failures of requests registered by this core become BizManager failure notifications.
     */
    private com.netease.nimlib.biz.RequestDispatcher.EventListener responseListener = new com.netease.nimlib.biz.RequestDispatcher.EventListener() {
        @Override
        public void onEvent(com.netease.nimlib.biz.event.BaseEvent.FailureEvent event) {
            notifyFailure(event);
        }
    };

    public static class InstanceHolder {
        /**
         * Lazily created singleton; QChatLegacyCore.getActiveCore returns it in bound mode.
         */
        public static final QChatV2Core instance = new QChatV2Core();
    }

    public static QChatV2Core getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    public void start(Context context) {
        cache.start();
        com.netease.nimlib.log.file.core.Logger2.info("qchat startup");
    }

    @Override
    public void shutdown() {
        cache.stop();
        releaseSession();
        com.netease.nimlib.log.file.core.Logger2.info("qchat shutdown");
    }

    public void releaseSession() {
        QChatCacheManager.getInstance().clear();
    }

    @Override
    public void onLogout(int code) {
        com.netease.nimlib.log.file.core.Logger2.info("on logout qchat");
        releaseSession();
        QChatObserverNotifier.observeStatusChange(new QChatStatusChangeEvent(StatusCode.LOGOUT));
    }

    @Override
    public void onKickedOut(KickedOutEvent event) {
        releaseSession();
        com.netease.nimlib.log.file.core.Logger2.debug("on qchat kick out: " + event);
    }

    public void onOnlineStatusChanged(boolean observe) {
        // Observers are registered only when observe is true. The database is opened for the IM
        // account and the push packet is sent in either case.
        if (observe) {
            observeNotifications();
            observeRoomEvents();
            observeSessionEvents();
        }

        QChatAuthManager.openDatabase(com.netease.nimlib.AppConfig.getAccount());

        com.netease.nimlib.push.packet.pack.PushPacket packet = new com.netease.nimlib.push.packet.pack.PushPacket();
        // Field 1 is set to 0 and field 2 carries the corruption token.
        packet.put(1, 0);
        packet.put(2, CorruptionStore.getCorruptionToken());

        PushPacketRequest request = new PushPacketRequest(packet, true);
        // In bound mode, getActiveCore returns this core, so the packet goes through this core's
        // trySendRequest.
        QChatLegacyCore.getActiveCore().trySendRequest(request);
    }

    @Override
    public boolean sendRequest(BaseRequest request) {
        return dispatchSession(new com.netease.nimlib.qchat.core.QChatSession(request));
    }

    @Override
    public boolean sendDelayedRequest(long timeout, BaseRequest request) {
        return dispatchSession(new com.netease.nimlib.qchat.core.QChatSession(String.valueOf(timeout), request));
    }

    @Override
    public boolean trySendRequest(BaseRequest request) {
        if (!dispatchRequest(request)) {
            notifyFailure(com.netease.nimlib.biz.event.BaseEvent.FailureEvent.create(request.getParams(), 1000));
            return false;
        }

        return true;
    }

    @Override
    public boolean dispatchRequest(BaseRequest request) {
        // Returns false when registration is refused, otherwise BizManager's own result.
        if (com.netease.nimlib.biz.RequestDispatcher.getInstance().register(request, "Default_QChat_Id", responseListener)) {
            return BizManager.getInstance().dispatchRequest(request);
        }

        return false;
    }

    @Override
    public boolean dispatchSession(com.netease.nimlib.qchat.core.QChatSession session) {
        // A null session or null request returns false before anything is registered.
        if (session == null) {
            return false;
        }

        BaseRequest request = session.getRequest();
        if (request == null) {
            return false;
        }

        if (com.netease.nimlib.biz.RequestDispatcher.getInstance().register(request, "Default_QChat_Id", responseListener)) {
            return BizManager.getInstance().dispatchSession(session);
        }

        return false;
    }

    @Override
    public boolean handleEvent(BaseEvent event) {
        return BizManager.getInstance().handleEvent(event);
    }

    @Override
    public boolean acceptEvent(BaseEvent event) {
        return BizManager.getInstance().acceptEvent(event);
    }

    @Override
    public BaseRequest findRequest(BaseEvent event) {
        return BizManager.getInstance().findRequest(event);
    }

    @Override
    public void notifyFailure(com.netease.nimlib.biz.event.BaseEvent.FailureEvent event) {
        BizManager.getInstance().notifyFailure(event, false);
    }
}
