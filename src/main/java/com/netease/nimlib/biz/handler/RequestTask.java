/*
 * A request on its way: sent by send, answered through handleEvent, failed through onError.
 */
package com.netease.nimlib.biz.handler;

import com.netease.nimlib.biz.request.BaseRequest;
import com.netease.nimlib.biz.response.BaseEvent;

public interface RequestTask {
    BaseRequest getRequest();

    boolean send();

    void handleEvent(BaseEvent event);

    void onError(int code);
}
