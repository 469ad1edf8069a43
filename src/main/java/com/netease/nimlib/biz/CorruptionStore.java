/*
 * Whether the SDK's databases were found corrupt, kept across starts.
 */
package com.netease.nimlib.biz;

public final class CorruptionStore {

    private CorruptionStore() {
    }

    public static boolean isCorrupted() {
        return GlobalPreferences.getSharedPreferences().getBoolean("main_corrupt", false)
                || GlobalPreferences.getSharedPreferences().getBoolean("msg_corrupt", false);
    }
}
