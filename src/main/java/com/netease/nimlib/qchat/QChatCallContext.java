/*
 * Where and when a QChat request was made, kept in the request's parameters.
 */
package com.netease.nimlib.qchat;

public final class QChatCallContext {

    private final String thread;
    private final long time;

    private QChatCallContext(String thread, long time) {
        this.thread = thread;
        this.time = time;
    }

    public static QChatCallContext create() {
        return new QChatCallContext(Thread.currentThread().getName(), System.currentTimeMillis());
    }

    @Override
    public String toString() {
        return "QChatCallContext{thread=" + thread + ", time=" + time + "}";
    }
}
