package com.netease.nimlib.monitor;

/**
 * Whether a link is up and logged in, for the monitor.
 */
public final class MonitorNotifier {

    private static volatile boolean linkReady;

    private MonitorNotifier() {
    }

    public static void setLinkReady(boolean ready) {
        linkReady = ready;
    }
}
