/*
 * The SDK's start-up state: the application context, the options, the app key and whether the
 * SDK has been started. The app's start-up hook fills it once through init; the SDK's classes read
 * it through the static getters.
 */
package com.netease.nimlib;

import android.content.Context;

import com.netease.nimlib.appservice.AppServiceConfig;
import com.netease.nimlib.appservice.AppServiceConfigFactory;
import com.netease.nimlib.sdk.SDKOptions;

import java.io.File;

public final class SdkConfig {

    private static Context context;
    private static SDKOptions options;
    private static String appKey;
    private static volatile boolean initialized;
    private static final TimeoutConfig timeoutConfig = new TimeoutConfig(10_000L);
    private static NetworkConfig networkConfig;

    /**
     * A copy of the options kept for readers that find only SDKOptions.DEFAULT in place.
     */
    public static SDKOptions cachedOptions;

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
        networkConfig = null;
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * The SDK logs (to its file log) once it has started.
     */
    public static boolean isLogEnabled() {
        return initialized;
    }

    /**
     * Whether the V2 API's observers are told: once the SDK is started, since the app reaches the
     * SDK through its V2 entries.
     */
    public static boolean isV2Enabled() {
        return initialized;
    }

    /**
     * The V2 conversations are kept and told to their listeners.
     */
    public static boolean isConversationEnabled() {
        return isV2Enabled();
    }

    public static boolean isV2Supported() {
        return isV2Enabled();
    }

    /**
     * The app reaches the SDK through its V2 entries, so the SDK runs in V2 mode once started.
     */
    public static boolean isV2Mode() {
        return isV2Enabled();
    }

    /**
     * The app asked for cloud conversations in its options.
     */
    public static boolean isV2CloudConversationEnabled() {
        return isV2Mode() && getOptions() != null && getOptions().enableV2CloudConversation;
    }

    /**
     * The app reaches the SDK only through its V2 entries, so the V1 API's records (system
     * messages) are not kept.
     */
    public static boolean isV2Only() {
        return isV2Mode();
    }

    /**
     * The account logged in now; null when none is or the SDK is not started.
     */
    public static String getUserId() {
        return initialized ? com.netease.nimlib.v2.login.LoginServiceImpl.getInstance().getLoginUser() : null;
    }

    /**
     * A V1 entry called while the SDK runs in V2 mode is reported as misuse.
     */
    public static boolean isMisuseCheckEnabled() {
        return isV2Enabled();
    }

    /**
     * True when QChat rides on the IM login (the V2 core) instead of its own link and login.
     */
    public static boolean isQChatBoundToIm() {
        return options != null && options.qchatBoundToIm;
    }

    /**
     * Debug builds of the SDK: the console log is on.
     */
    public static boolean isDebugEnabled() {
        return options != null && options.consoleLogEnabled;
    }

    public static Context getContext() {
        return context;
    }

    public static SDKOptions getOptions() {
        return options;
    }

    /** The options, as the attachment code reads them (preloadAttach, thumbnailSize). */
    public static SDKOptions getConfig() {
        return options;
    }

    public static String getAppKey() {
        return appKey;
    }

    /**
     * The account logged in (or logging in); null before the first login.
     */
    public static String getAccount() {
        return AppConfig.getAccount();
    }

    /**
     * The link runs in the app's own process: this build has no separate push process.
     */
    public static boolean isSingleProcessMode() {
        return true;
    }

    /**
     * The link goes over websocket when the options list websocket links.
     */
    public static boolean isWebSocketMode() {
        return options != null && !options.getServerAddresses().getWebSocketLinks().isEmpty();
    }

    public static TimeoutConfig getTimeoutConfig() {
        return timeoutConfig;
    }

    /**
     * The network settings of the region in the options (CN when none is set), read from the
     * region's endpoint table the first time they are asked for.
     */
    public static synchronized NetworkConfig getNetworkConfig() {
        if (networkConfig == null) {
            AppServiceConfig config = AppServiceConfigFactory.forRegion(options == null ? null : options.appServiceRegion);
            networkConfig = new NetworkConfig(config.getNetworkTracePingIp());
        }
        return networkConfig;
    }

    /**
     * The FCS multipart upload threshold used until the A/B config sets one.
     */
    public static int getFcsMultipartThresholdMb() {
        return 5;
    }

    public static boolean isPreventAnrDefault() {
        return false;
    }

    public static boolean isPreventServiceAnrDefault() {
        return false;
    }

    /**
     * The SDK's root folder for per-account files: files/nim in the app's private storage.
     */
    public static String getStorageDir() {
        return new File(context.getFilesDir(), "nim").getPath();
    }

    /**
     * The folder the V2 databases keep each app's accounts under: the app key, or "nim" when the
     * app has set none.
     */
    public static String getDataDirName() {
        return appKey == null || appKey.isEmpty() ? "nim" : appKey;
    }

    public static final class TimeoutConfig {
        private final long baseTimeoutMs;

        TimeoutConfig(long baseTimeoutMs) {
            this.baseTimeoutMs = baseTimeoutMs;
        }

        public long getBaseTimeoutMs() {
            return baseTimeoutMs;
        }

        public int getRequestTimeoutMs() {
            return (int) baseTimeoutMs;
        }
    }

    public static final class NetworkConfig {
        private final String pingIp;

        NetworkConfig(String pingIp) {
            this.pingIp = pingIp;
        }

        /**
         * The address the network trace pings when the A/B config names none.
         */
        public String getPingIp() {
            return pingIp;
        }
    }
}
