/*
 * Lets through at most count acquisitions in a window of duration ms, counted from restart (or
 * from the first acquisition after a reset).
 */
package com.netease.nimlib.argcheck;

public class CountLimiter {

    private final long duration;
    private final int count;
    private long windowStart = -1;
    private int acquired;

    public CountLimiter(long duration, int count) {
        this.duration = duration;
        this.count = count;
    }

    public synchronized boolean tryAcquire() {
        long now = System.currentTimeMillis();
        if (windowStart < 0 || now - windowStart >= duration) {
            windowStart = now;
            acquired = 0;
        }
        if (acquired >= count) {
            return false;
        }
        acquired++;
        return true;
    }

    public synchronized void restart() {
        windowStart = System.currentTimeMillis();
        acquired = 0;
    }

    public synchronized void reset() {
        windowStart = -1;
        acquired = 0;
    }
}
