/*
 * Handles the packets of one or more response classes (the registry keeps one handler a class)
 * and answers the request a response belongs to.
 */
package com.netease.nimlib.biz.handler;

import com.netease.nimlib.AppConfig;
import com.netease.nimlib.biz.request.BaseRequest;
import com.netease.nimlib.biz.response.BaseEvent;
import com.netease.nimlib.biz.response.Response;
import com.netease.nimlib.task.RequestContext;

public abstract class ResponseHandler {

    public abstract void handleResponse(Response event);

    /**
     * The request the response answers; null for a push.
     */
    protected BaseRequest getRequest(Response event) {
        return event instanceof BaseEvent ? ((BaseEvent) event).getRequest() : null;
    }

    /**
     * Hands the result, with the response's code, to the caller of the request; nothing for a push.
     */
    protected void notifyResult(Response event, Object result) {
        BaseRequest request = getRequest(event);
        RequestContext context = request == null ? null : request.getRequestContext();
        if (context != null) {
            context.setResultCode(event.getResCode()).setResult(result).finish();
        }
    }

    protected String getAccount() {
        return AppConfig.getAccount();
    }
}
