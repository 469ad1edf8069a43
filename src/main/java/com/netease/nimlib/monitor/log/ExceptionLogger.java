/*
 * The exception log name some SDK tasks log through; it writes through Logger2.
 */
package com.netease.nimlib.monitor.log;

import com.netease.nimlib.log.file.core.Logger2;

public final class ExceptionLogger {

    private ExceptionLogger() {
    }

    public static void logError(String tag, String msg, Throwable t) {
        Logger2.error(tag, msg, t);
    }
}
