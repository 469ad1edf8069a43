package com.netease.nimlib.biz;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.nimlib.SdkConfig;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The SDK's global config store: the NIMSDK_GLOBAL_CONFIG preferences, which the A/B config sync
 * fills through a StoreEditor. The store is ready once a sync has flagged it so, and a key is ready
 * once a sync has written or removed it.
 */
public final class ConfigStore {

    public static final String FILE_NAME = "NIMSDK_GLOBAL_CONFIG";

    private static final String KEY_READY = "K_CONFIG_STORE_READY";
    private static final String KEY_SYNC_TIME = "K_CONFIG_STORE_SYNC_TIME";
    private static final String KEY_SYNCED_KEYS = "K_CONFIG_STORE_SYNCED_KEYS";
    private static final String KEY_HEART_BEAT_TERM_INTERVAL = "K_AOS_HEART_BEAT_TERM_INTERVAL";
    private static final String KEY_HEART_BEAT_TERM_ENABLED = "K_AOS_HEART_BEAT_TERM_ENABLED";

    private ConfigStore() {
    }

    /**
     * The preferences behind the store, opened in multi-process mode (4) like every other reader
     * of this file.
     */
    public static SharedPreferences prefs() {
        return SdkConfig.getContext().getSharedPreferences(FILE_NAME, 4);
    }

    public static boolean isReady() {
        Context context = SdkConfig.getContext();
        return context != null && prefs().getBoolean(KEY_READY, false);
    }

    public static boolean isAllKeysReady(List<String> keys) {
        Set<String> synced = prefs().getStringSet(KEY_SYNCED_KEYS, new HashSet<>());
        return synced.containsAll(keys);
    }

    public static long getHeartBeatIntervalMs() {
        return prefs().getLong(KEY_HEART_BEAT_TERM_INTERVAL, 0L);
    }

    public static boolean isHeartBeatTermEnabled() {
        return prefs().getBoolean(KEY_HEART_BEAT_TERM_ENABLED, false);
    }

    /**
     * Writes into the store. Each call is applied at once and marks its keys ready.
     */
    public static final class StoreEditor {

        public void put(String key, boolean value) {
            apply(prefs().edit().putBoolean(key, value), key);
        }

        public void put(String key, int value) {
            apply(prefs().edit().putInt(key, value), key);
        }

        public void put(String key, long value) {
            apply(prefs().edit().putLong(key, value), key);
        }

        public void put(String key, String value) {
            apply(prefs().edit().putString(key, value), key);
        }

        public void remove(String key) {
            apply(prefs().edit().remove(key), key);
        }

        public void removeAll(String... keys) {
            SharedPreferences.Editor editor = prefs().edit();
            for (String key : keys) {
                editor.remove(key);
            }
            apply(editor, keys);
        }

        /**
         * Records the time of the sync.
         */
        public void putLong(long syncTime) {
            prefs().edit().putLong(KEY_SYNC_TIME, syncTime).apply();
        }

        /**
         * Flags the store as ready (or not).
         */
        public void putFlags(boolean ready) {
            prefs().edit().putBoolean(KEY_READY, ready).apply();
        }

        private static void apply(SharedPreferences.Editor editor, String... keys) {
            Set<String> synced = new HashSet<>(prefs().getStringSet(KEY_SYNCED_KEYS, new HashSet<>()));
            for (String key : keys) {
                synced.add(key);
            }
            editor.putStringSet(KEY_SYNCED_KEYS, synced).apply();
        }
    }
}
