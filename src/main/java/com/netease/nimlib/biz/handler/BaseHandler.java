/*
 * A handler overridden under one of its hooks: onResponse or handle for any event, handle or
 * handleEvent for the events of biz.event.
 */
package com.netease.nimlib.biz.handler;

import com.netease.nimlib.biz.request.BaseRequest;
import com.netease.nimlib.biz.response.BaseEvent;
import com.netease.nimlib.biz.response.Response;
import com.netease.nimlib.log.file.core.Logger2;

public class BaseHandler extends ResponseHandler {

    @Override
    public void handleResponse(Response event) {
        // Every event handed here must be a response BaseEvent, or the cast throws before any hook
        // runs.
        BaseEvent baseEvent = (BaseEvent) event;
        // onResponse always runs first, for every event, before either handle overload.
        onResponse(baseEvent);
        // Events of biz.event reach handle and then handleEvent; all others reach only the other
        // handle overload, so no event gets both overloads.
        if (event instanceof com.netease.nimlib.biz.event.BaseEvent) {
            handle((com.netease.nimlib.biz.event.BaseEvent) event);
            handleEvent((com.netease.nimlib.biz.event.BaseEvent) event);
        } else {
            handle(baseEvent);
        }
    }

    public void onResponse(BaseEvent event) {
    }

    public void handle(BaseEvent event) {
    }

    public void handle(com.netease.nimlib.biz.event.BaseEvent event) {
    }

    public void handleEvent(com.netease.nimlib.biz.event.BaseEvent event) {
    }

    /**
     * findRequest and getResult both return the request the response answers, just as reply and
     * postResult both pass the result on; either name works.
     */
    protected BaseRequest findRequest(Response event) {
        return getRequest(event);
    }

    protected BaseRequest getResult(Response event) {
        return getRequest(event);
    }

    protected void reply(Response event, Object result) {
        notifyResult(event, result);
    }

    protected void postResult(Response event, Object result) {
        notifyResult(event, result);
    }

    protected String getInstanceContext() {
        return getAccount();
    }

    protected String getCurrentAccount() {
        return getAccount();
    }

    /**
     * False, with a log line, for a failed response.
     */
    protected boolean checkResponse(Response event, String tag) {
        // Only failure is checked. The header is logged under the caller's tag, and checkEvent
        // does exactly the same.
        if (!event.isSuccess()) {
            Logger2.warn(tag, "response failed: " + event.getHeader());
            return false;
        }
        return true;
    }

    protected boolean checkEvent(Response event, String tag) {
        return checkResponse(event, tag);
    }
}
