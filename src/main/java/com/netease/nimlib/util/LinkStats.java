package com.netease.nimlib.util;

/**
 * When the last link connect started.
 */
public final class LinkStats {

    private static volatile long connectStart;

    private LinkStats() {
    }

    public static void markConnectStart() {
        connectStart = System.currentTimeMillis();
    }
}
