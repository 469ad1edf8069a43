package com.netease.nimlib;

import com.netease.nimlib.biz.ConfigStore;

/**
 * Process-wide switches read by the SDK's settings and logs.
 */
public final class LogFlags {

    private LogFlags() {
    }

    /**
     * True once the cloud (A/B) config has been synced into ConfigStore, whose values then win
     * over the locally stored ones.
     */
    public static boolean isCloudEnabled() {
        return ConfigStore.isReady();
    }
}
