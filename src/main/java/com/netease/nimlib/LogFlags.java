/*
 * Switches of the SDK's logging that the log classes read.
 */
package com.netease.nimlib;

public final class LogFlags {

    private LogFlags() {
    }

    /**
     * File logging is on once the SDK has started with logging enabled.
     */
    public static boolean isFileLogEnabled() {
        return SdkConfig.isLogEnabled();
    }
}
