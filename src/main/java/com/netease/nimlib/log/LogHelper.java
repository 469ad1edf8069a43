/*
 * One-line SDK log calls that take no tag.
 */
package com.netease.nimlib.log;

import com.netease.nimlib.log.file.core.Logger2;

public final class LogHelper {

    private LogHelper() {
    }

    public static void log(String msg) {
        Logger2.info(msg);
    }
}
