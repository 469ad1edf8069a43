package com.netease.nimlib.biz;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.nimlib.SdkConfig;

/**
 * The corrupt flags of the main and message databases, kept across restarts until the database is
 * rebuilt. Clearing records the account it was cleared for.
 */
public final class CorruptionStore {

    private static final String FILE_NAME = "NIMSDK_DB_CORRUPTION";
    private static final String MAIN = "main";
    private static final String MSG = "msg";

    private CorruptionStore() {
    }

    public static void setMainCorrupt(boolean corrupt) {
        prefs().edit().putBoolean(MAIN, corrupt).apply();
    }

    public static void setMsgCorrupt(boolean corrupt) {
        prefs().edit().putBoolean(MSG, corrupt).apply();
    }

    public static void clearMainCorrupt(String uid) {
        prefs().edit().remove(MAIN).putString(MAIN + "_cleared_uid", uid).apply();
    }

    public static void clearMsgCorrupt(String uid) {
        prefs().edit().remove(MSG).putString(MSG + "_cleared_uid", uid).apply();
    }

    /**
     * Whether mixed storage (FCS beside NOS) is switched on for this app.
     */
    public static boolean isMixStoreEnabled() {
        return prefs().getBoolean("mix_store", false);
    }

    /** Whether either database is flagged corrupt. */
    public static boolean isCorrupted() {
        return prefs().getBoolean(MAIN, false) || prefs().getBoolean(MSG, false);
    }

    public static boolean hasMainCorrupt(String uid) {
        return prefs().getBoolean(MAIN, false);
    }

    public static boolean hasMsgCorrupt(String uid) {
        return prefs().getBoolean(MSG, false);
    }

    private static SharedPreferences prefs() {
        return SdkConfig.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }
}
