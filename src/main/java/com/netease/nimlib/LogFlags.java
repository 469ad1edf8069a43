/*
 * Switches of the SDK's logging that the log classes read.
 */
package com.netease.nimlib;

import com.netease.nimlib.biz.ConfigStore;

public final class LogFlags {

    private LogFlags() {
    }

    /**
     * File logging is on once the SDK has started with logging enabled.
     */
    public static boolean isFileLogEnabled() {
        return SdkConfig.isLogEnabled();
    }

    /**
     * True once the cloud (A/B) config has been synced into ConfigStore, whose values then win
     * over the locally stored ones.
     */
    public static boolean isCloudEnabled() {
        return ConfigStore.isReady();
    }
}
