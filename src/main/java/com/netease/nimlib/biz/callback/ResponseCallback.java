/*
 * Takes the answer to one request sent with BizManager.sendWithCallback, in place of the
 * handlers; by default it finishes the request's context with the answer's code.
 */
package com.netease.nimlib.biz.callback;

import com.netease.nimlib.biz.request.BaseRequest;
import com.netease.nimlib.biz.response.BaseEvent;
import com.netease.nimlib.task.RequestContext;

public class ResponseCallback {

    private final BaseRequest request;
    private final ResponseContext responseContext;

    public ResponseCallback(BaseRequest request) {
        this(request, (ResponseContext) null);
    }

    public ResponseCallback(BaseRequest request, ResponseContext responseContext) {
        this.request = request;
        this.responseContext = responseContext;
    }

    /**
     * The answer also finishes the context given here.
     */
    public ResponseCallback(BaseRequest request, RequestContext context) {
        this.request = request;
        this.responseContext = null;
        request.setRequestContext(context);
    }

    public BaseRequest getRequest() {
        return request;
    }

    public void onResponse(BaseEvent response) {
        RequestContext context = request.getRequestContext() != null || responseContext == null
                ? request.getRequestContext() : responseContext.getRequestContext();
        if (context != null) {
            context.setResultCode(response.getResCode()).finish();
        }
    }
}
