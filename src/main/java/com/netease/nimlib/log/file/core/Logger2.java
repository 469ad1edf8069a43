/*
 * The SDK's logger facade: static calls by tag. It writes to the Android log.
 */
package com.netease.nimlib.log.file.core;

import android.util.Log;

public final class Logger2 {

    private Logger2() {
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    /** An error with no tag of its own, logged under this class's name. */
    public static void error(String msg, Throwable t) {
        Log.e("Logger2", msg, t);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }
}
