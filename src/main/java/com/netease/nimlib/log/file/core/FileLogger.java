/*
 * The file-log name some SDK classes log through; it writes through Logger2.
 */
package com.netease.nimlib.log.file.core;

public final class FileLogger {

    private FileLogger() {
    }

    public static void error(String tag, String msg, Throwable t) {
        Logger2.error(tag, msg, t);
    }
}
