/*
 * Limits repeated timeouts on one recorded deadline: matching values go through the CountLimiter,
 * and a new value resets it and passes.
 */
package com.netease.nimlib.qchat;

public class SequencedTimeout extends com.netease.nimlib.argcheck.CountLimiter {

    private long deadline = 0;

    public SequencedTimeout(long timeoutDuration, int timeoutCount) {
        super(timeoutDuration, timeoutCount);
    }

    /**
     * Recording a deadline restarts the limiter.
     */
    public void setDeadline(long deadline) {
        this.deadline = deadline;
        super.restart();
    }

    // 值与记录的不同时重置计数并放行
    public boolean checkTimeout(long value) {
        if (value == deadline) {
            return super.tryAcquire();
        } else {
            super.reset();
            return true;
        }
    }
}
