/*
 * Takes the events a response worker hands on: live ones, and ones read from a cache.
 */
package com.netease.nimlib.biz.listener;

import com.netease.nimlib.biz.response.BaseEvent;

public interface ResponseListener {
    boolean handleEvent(BaseEvent event);

    boolean handleCachedEvent(BaseEvent event);
}
