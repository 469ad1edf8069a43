/*
 * The outcome of one operation on a channel: success with a result or failure with a cause,
 * set once; listeners hear it when it is set (at once when already done).
 */
package com.netease.nimlib.net.channel.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChannelFuture {

    private final Channel channel;
    /**
     * Copy-on-write so set can walk the list outside the lock while other threads add listeners.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean done;
    private volatile Object result;
    private volatile Throwable cause;

    public ChannelFuture(Channel channel) {
        this.channel = channel;
    }

    public Channel channel() {
        return channel;
    }

    public boolean isDone() {
        return done;
    }

    public boolean isSuccess() {
        return done && cause == null;
    }

    public Throwable cause() {
        return cause;
    }

    public Object getResult() {
        return result;
    }

    public boolean setSuccess(Object result) {
        return set(result, null);
    }

    public boolean setFailure(Throwable cause) {
        return set(null, cause);
    }

    /**
     * Check and set happen under one lock, so only the first set wins and returns true; later
     * calls return false and change nothing. Listeners run after the lock is released, on the
     * thread that called set.
     */
    private boolean set(Object result, Throwable cause) {
        synchronized (this) {
            if (done) {
                return false;
            }
            this.result = result;
            this.cause = cause;
            done = true;
        }
        for (Listener listener : listeners) {
            listener.onComplete(this);
        }
        return true;
    }

    /**
     * Shares set's lock: a listener added before done is set lands in the list that set then
     * walks, and one added after runs at once here on the caller's thread, so each listener hears
     * the outcome exactly once.
     */
    public ChannelFuture addListener(Listener listener) {
        synchronized (this) {
            if (!done) {
                listeners.add(listener);
                return this;
            }
        }
        listener.onComplete(this);
        return this;
    }

    public interface Listener {
        void onComplete(ChannelFuture future);
    }
}
