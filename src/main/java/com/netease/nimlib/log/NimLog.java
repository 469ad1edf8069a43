package com.netease.nimlib.log;

import com.netease.nimlib.log.file.core.Logger2;

/**
 * The SDK's log under its older name.
 */
public final class NimLog {

    private NimLog() {
    }

    public static void verbose(String tag, String msg) {
        Logger2.detail(tag, msg);
    }
}
