/*
 * A handler that gets the events of biz.event through processResponse and answers the request
 * through deliverResult.
 */
package com.netease.nimlib.biz.response;

import com.netease.nimlib.biz.event.BaseEvent;
import com.netease.nimlib.biz.handler.ResponseHandler;
import com.netease.nimlib.biz.request.BaseRequest;

public abstract class BaseHandler extends ResponseHandler {

    @Override
    public void handleResponse(Response event) {
        processResponse((BaseEvent) event);
    }

    public abstract void processResponse(BaseEvent event);

    protected BaseRequest findRequest(Response event) {
        return getRequest(event);
    }

    protected void deliverResult(Response event, Object result) {
        notifyResult(event, result);
    }
}
