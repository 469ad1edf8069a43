/*
 * The outcome of a transport operation (a write, a connect): completed with a result or failed
 * with a cause, once; a caller may wait for it.
 */
package com.netease.nimlib.net.transport.core;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class TransportFuture {

    private final CountDownLatch latch = new CountDownLatch(1);
    private volatile Object result;
    private volatile Throwable cause;

    public void complete(Object result) {
        synchronized (this) {
            if (latch.getCount() == 0) {
                return;
            }
            this.result = result;
            latch.countDown();
        }
    }

    public void fail(Throwable cause) {
        synchronized (this) {
            if (latch.getCount() == 0) {
                return;
            }
            this.cause = cause;
            latch.countDown();
        }
    }

    public boolean isDone() {
        return latch.getCount() == 0;
    }

    public Throwable cause() {
        return cause;
    }

    /**
     * Waits up to timeoutMs; the result, or null when it failed or is not done.
     */
    public Object await(long timeoutMs) throws InterruptedException {
        latch.await(timeoutMs, TimeUnit.MILLISECONDS);
        return result;
    }
}
