/*
 * The handle of an asynchronous V2 call. It is created when the call is sent and receives the
 * call's result code and reply when the service completes it. A result that comes later than
 * TIMEOUT_MS after the call was sent is replaced by a timeout (code 408). A call with callbacks
 * gets its final result through them once the timeout has been checked.
 */
package com.netease.nimlib.v2.invocation;

import android.os.SystemClock;

import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.task.Transaction;

public class AsyncResult<T> {

    static final int TIMEOUT_MS = 30_000;

    private static final int CODE_TIMEOUT = 408;

    private final Transaction transaction;
    private final long startTime = SystemClock.elapsedRealtime();
    private long resultTime;
    private boolean done;
    private int code;
    private Object reply;

    public AsyncResult(Transaction transaction) {
        this.transaction = transaction;
    }

    public synchronized void setResult(int code, Object reply) {
        this.code = code;
        this.reply = reply;
        resultTime = SystemClock.elapsedRealtime();
        done = true;
        notifyAll();
    }

    public synchronized void checkTimeout() {
        if (done && code != CODE_TIMEOUT && resultTime - startTime > TIMEOUT_MS) {
            Logger2.warn("AsyncResult", "result came after " + (resultTime - startTime) + " ms, timed out: " + transaction);
            code = CODE_TIMEOUT;
            reply = null;
        }
        if (done && transaction instanceof CallbackInvocation) {
            ((CallbackInvocation<?>) transaction).deliver(code, reply);
        }
    }
}
