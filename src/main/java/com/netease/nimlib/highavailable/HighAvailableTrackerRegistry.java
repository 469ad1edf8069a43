/*
 * Holds a process-wide flag recording whether the HTTP request tracker has been registered. The
 * AtomicBoolean lets any thread set or read it without locking, and every set is logged.
 */
package com.netease.nimlib.highavailable;

import util.BuilderUtil;

import java.util.concurrent.atomic.AtomicBoolean;

public final class HighAvailableTrackerRegistry {

    private static final AtomicBoolean trackerRegistered = new AtomicBoolean(false);

    public static void setTrackerRegistered(boolean registered) {
        BuilderUtil.logFlag("markHavHttpRequestTrackerRegistered, registered=", "HighAvailableTrackerRegistry", registered);
        trackerRegistered.set(registered);
    }

    public static boolean isTrackerRegistered() {
        return trackerRegistered.get();
    }
}
