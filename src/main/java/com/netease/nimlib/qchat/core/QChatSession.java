/*
 * A request callback tagged with a session id, which HandlerGroup uses to choose a sub-handler;
 * send records the request with the watcher and hands the session to the active core, and errors
 * come back as error events dispatched through that core.
 */
package com.netease.nimlib.qchat.core;

import com.netease.nimlib.biz.event.BaseEvent;
import com.netease.nimlib.biz.option.RequestOption;
import com.netease.nimlib.biz.handler.ResponseCallback;
import com.netease.nimlib.biz.request.BaseRequest;
import com.netease.nimlib.qchat.QChatLegacyCore;

/**
 * QChat 会话
 */
public class QChatSession extends ResponseCallback {
    public QChatSession(BaseRequest request) {
        // Sessions built without an id all share the same default id and therefore the same
        // sub-handler.
        this("Default_QChat_Id", request, RequestOption.DEFAULT);
    }

    public QChatSession(String id, BaseRequest request) {
        this(id, request, RequestOption.DEFAULT);
    }

    public QChatSession(String id, BaseRequest request, RequestOption requestContext) {
        super(request, requestContext);
        this.id = id;
    }

    @Override
    public final void onError(int code) {
        // Builds the error from the original request's header so the dispatched event refers to
        // the request that failed.
        BaseEvent.ErrorEvent qChatEvent = BaseEvent.ErrorEvent.create(getRequest().getHeader(), code);
        QChatLegacyCore.getActiveCore().dispatch(qChatEvent);
    }

    @Override
    public boolean send() {
        RequestWatcher.getInstance().onRequest();

        QChatLegacyCore.getActiveCore().execute(this);
        return true;
    }

    private final String id;

    public String getId() {
        return id;
    }
}
