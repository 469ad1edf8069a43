/*
 * Timeouts of the link's requests.
 */
package com.netease.nimlib.push;

import com.netease.nimlib.SdkConfig;

public final class LinkTimeouts {

    private LinkTimeouts() {
    }

    /**
     * A timeout task: how long it waits (the SDK's base timeout) and when it was started.
     */
    public abstract static class TimeoutRunnable implements Runnable {
        private long startTime;

        public long getTimeout() {
            return SdkConfig.getTimeoutConfig().getBaseTimeoutMs();
        }

        public void start() {
            startTime = System.currentTimeMillis();
        }

        public long getStartTime() {
            return startTime;
        }
    }
}
