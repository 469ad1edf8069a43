/*
 * Timeouts of the link's requests.
 */
package com.netease.nimlib.push;

import com.netease.nimlib.SdkConfig;

public final class LinkTimeouts {

    private LinkTimeouts() {
    }

    /**
     * A timeout task: how long it waits (the SDK's base timeout), and when it was started, for the log.
     */
    public abstract static class TimeoutRunnable implements Runnable {

        public long getTimeout() {
            return SdkConfig.getTimeoutConfig().getBaseTimeoutMs();
        }

        public void start() {
            com.netease.nimlib.log.file.core.Logger2.debug("LinkTimeouts", getClass().getSimpleName() + " started, " + getTimeout() + " ms");
        }
    }
}
