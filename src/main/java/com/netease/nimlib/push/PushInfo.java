package com.netease.nimlib.push;

import android.content.SharedPreferences;

import com.netease.nimlib.SdkConfig;
import com.netease.nimlib.biz.GlobalPreferences;

import java.util.UUID;

/**
 * What the link is opened for: the app key it logs in under, and this device's id.
 */
public final class PushInfo {

    private static String deviceId;

    private PushInfo() {
    }

    public static String getAppKey() {
        return SdkConfig.getAppKey();
    }

    /**
     * Made once and kept in the global preferences, so a restarted app reports the same device.
     */
    public static synchronized String getDeviceId() {
        if (deviceId == null) {
            SharedPreferences preferences = GlobalPreferences.getSharedPreferences();
            deviceId = preferences.getString("device_id", null);
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString();
                preferences.edit().putString("device_id", deviceId).apply();
            }
        }
        return deviceId;
    }
}
