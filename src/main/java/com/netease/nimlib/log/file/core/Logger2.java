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

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }
}
