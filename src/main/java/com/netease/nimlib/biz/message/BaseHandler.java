/*
 * A message handler: gets the events of biz.event through processResponse.
 */
package com.netease.nimlib.biz.message;

import com.netease.nimlib.biz.event.BaseEvent;
import com.netease.nimlib.biz.handler.ResponseHandler;
import com.netease.nimlib.biz.response.Response;

public abstract class BaseHandler extends ResponseHandler {

    @Override
    public void handleResponse(Response event) {
        processResponse((BaseEvent) event);
    }

    public abstract void processResponse(BaseEvent event);
}
