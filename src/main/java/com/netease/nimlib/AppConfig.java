/*
 * The app's configuration as the SDK sees it. The app counts as configured once the SDK has been
 * started with an app key.
 */
package com.netease.nimlib;

import android.text.TextUtils;

import com.netease.nimlib.log.file.core.Logger2;

public final class AppConfig {

    private AppConfig() {
    }

    public static boolean isConfigured() {
        return SdkConfig.isInitialized() && !TextUtils.isEmpty(SdkConfig.getAppKey());
    }

    public static void logNotConfigured() {
        Logger2.warn("AppConfig", "SDK is not configured: no app key set at start-up");
    }
}
