/*
 * The SDK's start-up state: the application context, the options, the app key and whether the
 * SDK has been started. The app's start-up hook fills it once through init; the SDK's classes read
 * it through the static getters.
 */
package com.netease.nimlib;

import android.content.Context;

import com.netease.nimlib.sdk.SDKOptions;

public final class SdkConfig {

    private static Context context;
    private static SDKOptions options;
    private static String appKey;
    private static volatile boolean initialized;

    private SdkConfig() {
    }

    /**
     * Stores the start-up values and marks the SDK initialized. The app key may be null when the
     * app has not set one.
     */
    public static synchronized void init(Context context, String appKey, SDKOptions options) {
        SdkConfig.context = context;
        SdkConfig.appKey = appKey;
        SdkConfig.options = options;
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Whether the V2 API's observers are told: once the SDK is started, since the app reaches the
     * SDK through its V2 entries.
     */
    public static boolean isV2Enabled() {
        return initialized;
    }

    public static Context getContext() {
        return context;
    }

    public static SDKOptions getOptions() {
        return options;
    }

    public static String getAppKey() {
        return appKey;
    }
}
