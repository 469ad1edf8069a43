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

    private static volatile String account;

    /**
     * The account logged in (or logging in); null before the first login.
     */
    public static String getAccount() {
        return account;
    }

    /**
     * The account logged in now, as the reports name the user; null when none is.
     */
    public static String getUserId() {
        return SdkConfig.getUserId();
    }

    /**
     * The login info of the account logged in now; null when none is or the SDK is not started.
     */
    public static com.netease.nimlib.v2.network.LoginInfo2 getLoginInfo() {
        return SdkConfig.isInitialized() ? com.netease.nimlib.v2.login.LoginServiceImpl.getInstance().getLoginInfo() : null;
    }

    public static void setAccount(String account) {
        AppConfig.account = account;
    }

    /**
     * The own user's info has been synced since the login.
     */
    public static void onUserInfoSynced() {
        Logger2.info("AppConfig", "user info synced for " + account);
    }

    private static final java.util.Map<String, String> roomAppKeys = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * The app key a chat room was entered under, when it differs from the SDK's; null otherwise.
     */
    public static String getAppKeyFor(String roomId) {
        return roomId == null ? null : roomAppKeys.get(roomId);
    }

    /**
     * Whether the app asked for FCS storage in its options.
     */
    public static boolean isFcsOptionEnabled() {
        return SdkConfig.getOptions() != null && SdkConfig.getOptions().enableFcs;
    }

    /**
     * The SDK has been started in this process, the app's only (main) one.
     */
    public static boolean isMainProcessInitCompleted() {
        return SdkConfig.isInitialized();
    }

    public static String getAppKey() {
        return SdkConfig.getAppKey();
    }

    public static boolean isConfigured() {
        return SdkConfig.isInitialized() && !TextUtils.isEmpty(SdkConfig.getAppKey());
    }

    public static void logNotConfigured() {
        Logger2.warn("AppConfig", "SDK is not configured: no app key set at start-up");
    }
}
