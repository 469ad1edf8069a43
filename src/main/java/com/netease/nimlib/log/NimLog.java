/*
 * The SDK log name the user and friend code logs through; it writes through Logger2.
 */
package com.netease.nimlib.log;

import com.netease.nimlib.log.file.core.Logger2;

public final class NimLog {

    private NimLog() {
    }

    public static void logUser(String msg) {
        Logger2.info("user", msg);
    }

    public static void info(String msg) {
        Logger2.info("NimLog", msg);
    }

    public static void verbose(String tag, String msg) {
        Logger2.detail(tag, msg);
    }
}
