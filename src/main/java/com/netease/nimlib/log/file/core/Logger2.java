/*
 * The SDK's logger facade: static calls by tag. It writes to the Android log.
 */
package com.netease.nimlib.log.file.core;

import android.util.Log;

public final class Logger2 {

    private Logger2() {
    }

    /**
     * Whether the SDK's debug lines are written (the Android log's level for the SDK's tag).
     */
    public static boolean isEnabled() {
        return Log.isLoggable("NIM", Log.DEBUG);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }
}
