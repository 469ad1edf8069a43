/*
 * The SDK's core log lines, handed on to the file log.
 */
package com.netease.nimlib.log.core.base;

import com.netease.nimlib.log.file.core.Logger2;

public final class CoreLog {

    private CoreLog() {
    }

    public static void database(String msg) {
        Logger2.info("db", msg);
    }

    public static void info(String tag, String msg) {
        Logger2.info(tag, msg);
    }

    public static void e(String tag, String msg) {
        error(tag, msg);
    }

    public static void error(String tag, String msg) {
        Logger2.error(tag, msg);
    }
}
