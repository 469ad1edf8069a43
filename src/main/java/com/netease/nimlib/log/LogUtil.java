package com.netease.nimlib.log;

import com.netease.nimlib.log.file.core.Logger2;

/**
 * Log lines of the SDK's native components, written to the SDK's file log.
 */
public final class LogUtil {

    private LogUtil() {
    }

    public static boolean isDebugEnabled() {
        return Logger2.isDebugEnabled();
    }

    public static void log(String msg) {
        Logger2.i("LogUtil", msg);
    }

    public static void logWarn(String tag, String msg) {
        Logger2.w(tag, msg);
    }

    public static void logHighAvailable(String msg) {
        Logger2.i("HighAvailable", msg);
    }

    public static void logExceptionReport(String msg) {
        Logger2.i("ExceptionReport", msg);
    }
}
