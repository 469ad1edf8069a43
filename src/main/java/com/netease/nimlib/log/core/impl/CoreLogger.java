/*
 * The core log name some SDK classes log through; it writes through Logger2.
 */
package com.netease.nimlib.log.core.impl;

import com.netease.nimlib.log.file.core.Logger2;

public final class CoreLogger {

    private CoreLogger() {
    }

    public static void debug(String tag, String msg) {
        Logger2.debug(tag, msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        Logger2.error(tag, msg, t);
    }
}
