/*
 * The short log names the message code logs through: d for debug, f for a fault; it writes
 * through Logger2.
 */
package com.netease.nimlib.log.file.core;

public final class MLog {

    private MLog() {
    }

    public static void d(String tag, String msg) {
        Logger2.debug(tag, msg);
    }

    public static void f(String tag, String msg) {
        Logger2.error(tag, msg);
    }
}
