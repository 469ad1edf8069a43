/*
 * The SDK log name some SDK classes log through; it writes through Logger2.
 */
package com.netease.nimlib.log;

import com.netease.nimlib.log.file.core.Logger2;

public final class SdkLog {

    private SdkLog() {
    }

    public static void info(String tag, String msg) {
        Logger2.info(tag, msg);
    }
}
