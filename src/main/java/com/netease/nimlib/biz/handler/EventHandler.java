/*
 * Takes an event from a link (an answer, a push or a failure) to handle it.
 */
package com.netease.nimlib.biz.handler;

import com.netease.nimlib.biz.response.BaseEvent;

public interface EventHandler {
    void handle(BaseEvent event);
}
