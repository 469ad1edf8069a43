/*
 * A request task whose answer goes to the request's caller: the code, and the event as the result.
 * fail answers the caller at once, for a request that never went out.
 */
package com.netease.nimlib.biz.handler;

import com.netease.nimlib.biz.option.RequestOption;
import com.netease.nimlib.biz.request.BaseRequest;
import com.netease.nimlib.biz.response.BaseEvent;
import com.netease.nimlib.task.RequestContext;

public abstract class ResponseCallback implements RequestTask {

    private final BaseRequest request;

    /**
     * The option tells how the request is sent; its tasks all answer their caller the same way.
     */
    public ResponseCallback(BaseRequest request, RequestOption option) {
        this.request = request;
    }

    @Override
    public BaseRequest getRequest() {
        return request;
    }

    /**
     * How long the task may wait for its answer, in ms; 0 for no limit of its own.
     */
    public long getTimeout() {
        return 0;
    }

    @Override
    public void handleEvent(BaseEvent event) {
        RequestContext context = request.getRequestContext();
        if (context != null) {
            context.setCode(event.getResCode()).setResult(event).reply();
        }
    }

    public void fail(int code) {
        RequestContext context = request.getRequestContext();
        if (context != null) {
            context.setCode(code).reply();
        }
    }
}
