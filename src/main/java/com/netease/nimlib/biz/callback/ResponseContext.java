/*
 * What a callback's answer belongs to: the caller's request context, when the request sent does
 * not carry it itself (one request of several made for one call).
 */
package com.netease.nimlib.biz.callback;

import com.netease.nimlib.task.RequestContext;

public class ResponseContext {

    private final RequestContext requestContext;

    public ResponseContext(RequestContext requestContext) {
        this.requestContext = requestContext;
    }

    public RequestContext getRequestContext() {
        return requestContext;
    }
}
