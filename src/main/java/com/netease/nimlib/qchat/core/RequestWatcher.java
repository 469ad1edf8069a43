/*
 * Counts the QChat requests sent, for the log.
 */
package com.netease.nimlib.qchat.core;

import java.util.concurrent.atomic.AtomicLong;

public final class RequestWatcher {

    private static final RequestWatcher instance = new RequestWatcher();

    private final AtomicLong count = new AtomicLong();

    public static RequestWatcher getInstance() {
        return instance;
    }

    /**
     * incrementAndGet is atomic, so concurrent calls from several threads each add exactly one to
     * the count without a lock.
     */
    public void onRequest() {
        count.incrementAndGet();
    }
}
