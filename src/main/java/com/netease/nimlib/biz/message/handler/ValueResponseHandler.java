/*
 * Completes a value request: a failed response reports a null result, and a successful one reports
 * its value after ResultConverter.convert.
 */
package com.netease.nimlib.biz.message.handler;

import com.netease.nimlib.biz.handler.ResponseHandler;
import com.netease.nimlib.biz.response.Response;
import com.netease.nimlib.biz.response.message.ValueResponse;
import com.netease.nimlib.v2.message.model.result.ResultConverter;

public class ValueResponseHandler extends ResponseHandler {
    @Override
    public void handleResponse(Response event) {
        if (!event.isSuccess()) {
            notifyResult(event, null);
        } else {
            ValueResponse responseEvent = (ValueResponse) event;
            notifyResult(event, ResultConverter.convert(responseEvent.getValue()));
        }
    }
}
