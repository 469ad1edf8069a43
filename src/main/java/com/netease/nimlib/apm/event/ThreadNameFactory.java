/*
 * Makes the named threads of the SDK's single-thread executors, the kind choosing whose: 1 the
 * topic response handler's (QuicConnector.createThread).
 */
package com.netease.nimlib.apm.event;

import com.netease.nimlib.biz.response.ext.QuicConnector;

import java.util.concurrent.ThreadFactory;

public final class ThreadNameFactory implements ThreadFactory {

    private final int kind;

    public ThreadNameFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        return kind == 1 ? QuicConnector.createThread(runnable) : new Thread(runnable);
    }
}
