package com.netease.nimlib.biz;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.nimlib.SdkConfig;

/**
 * Reads one value from a named preferences file of the SDK's context; the default when there is
 * no context yet or no value.
 */
public final class ConfigPrefs {

    private ConfigPrefs() {
    }

    public static long get(String file, String key, long def) {
        SharedPreferences prefs = open(file);
        return prefs == null ? def : prefs.getLong(key, def);
    }

    public static boolean get(String file, String key, boolean def) {
        SharedPreferences prefs = open(file);
        return prefs == null ? def : prefs.getBoolean(key, def);
    }

    private static SharedPreferences open(String file) {
        Context context = SdkConfig.getContext();
        return context == null ? null : context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }
}
