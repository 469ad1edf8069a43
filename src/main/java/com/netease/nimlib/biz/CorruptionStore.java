package com.netease.nimlib.biz;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.nimlib.AppConfig;
import com.netease.nimlib.SdkConfig;

/**
 * The corrupt flags of the main and message databases, kept across restarts until the database is
 * rebuilt. Clearing records the account it was cleared for. Also the account's sync time tags
 * and the values synced with them.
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

    /**
     * The databases flagged corrupt, as the server is told of them: "main", "msg", both joined by
     * a comma, or "" for none.
     */
    public static String getCorruptionToken() {
        boolean main = prefs().getBoolean(MAIN, false);
        boolean msg = prefs().getBoolean(MSG, false);
        return main && msg ? MAIN + "," + MSG : main ? MAIN : msg ? MSG : "";
    }

    public static boolean hasMainCorrupt(String uid) {
        return prefs().getBoolean(MAIN, false);
    }

    public static boolean hasMsgCorrupt(String uid) {
        return prefs().getBoolean(MSG, false);
    }

    public static long getRobotTimeTag() {
        return syncPrefs().getLong("robot", 0);
    }

    public static void saveRobotTimeTag(long timeTag) {
        saveTimeTag("robot", timeTag);
    }

    public static void saveBlackListTimeTag(long timeTag) {
        saveTimeTag("black_list", timeTag);
    }

    public static void saveUserInfoTimeTag(long timeTag) {
        saveTimeTag("user_info", timeTag);
    }

    public static void saveUserConfigTimeTag(long timeTag) {
        saveTimeTag("user_config", timeTag);
    }

    public static void saveSessionTimeTag(long timeTag) {
        saveTimeTag("session", timeTag);
    }

    public static void saveFriendListSyncTime(long time) {
        saveTimeTag("friend_list", time);
    }

    public static void saveUserInfoSyncTime(long time) {
        saveTimeTag("friend_user_info", time);
    }

    public static void saveFriendAddApplicationSyncTime(long time) {
        saveTimeTag("friend_add_application", time);
    }

    /**
     * The time of the newest message the server stamped (a send answered).
     */
    public static void saveLastTimestamp(long time) {
        saveTimeTag("last_timestamp", time);
    }

    public static void setModifyMsgSyncTime(long time) {
        saveTimeTag("modify_msg", time);
    }

    public static void setSuperTeamModifyMsgSyncTime(long time) {
        saveTimeTag("super_team_modify_msg", time);
    }

    public static void setReceiptSyncTime(long time) {
        saveTimeTag("receipt", time);
    }

    public static void setTeamReceiptSyncTime(long time) {
        saveTimeTag("team_receipt", time);
    }

    /**
     * The time tag the super team's member list was synced up to (0 before the first sync).
     */
    public static long getMemberListTag(String teamId) {
        return syncPrefs().getLong("super_team_member_list_" + teamId, 0);
    }

    /**
     * The task that handles packets (kept pending to run again after a restart) is done.
     */
    public static void cancelTask(long taskId) {
        syncPrefs().edit().remove("task_" + taskId).apply();
    }

    public static void saveUserConfig(String config) {
        syncPrefs().edit().putString("user_config_value", config).apply();
    }

    /**
     * The session id, with the time it was last saved synced (0 before the first).
     */
    public static void saveSession(SessionRecord session) {
        SharedPreferences.Editor editor = syncPrefs().edit()
                .putString("session_id", session.getSessionId())
                .putLong("session_expire", session.getExpireTime());
        if (session.isSynced()) {
            editor.putLong("session_sync_time", System.currentTimeMillis());
        }
        editor.apply();
    }

    public static long getSessionSyncTime() {
        return syncPrefs().getLong("session_sync_time", 0);
    }

    private static void saveTimeTag(String key, long timeTag) {
        syncPrefs().edit().putLong(key, timeTag).apply();
    }

    /**
     * The sync time tags and synced values of the account logged in.
     */
    private static SharedPreferences syncPrefs() {
        return SdkConfig.getContext().getSharedPreferences(FILE_NAME + "_SYNC_" + AppConfig.getAccount(), Context.MODE_PRIVATE);
    }

    private static SharedPreferences prefs() {
        return SdkConfig.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }
}
