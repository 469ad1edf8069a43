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

    public static void debug(String tag, String msg, Throwable t) {
        Log.d(tag, msg, t);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable t) {
        Log.d(tag, msg, t);
    }

    public static void info(String msg) {
        Log.i("NIM", msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }
}
