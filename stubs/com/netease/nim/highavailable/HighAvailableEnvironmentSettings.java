// Stands in for the native high-availability library's environment settings: the values the SDK
// starts it with.
package com.netease.nim.highavailable;

/**
 * Keeps only the app key and SDK version it is built with; the other arguments are dropped.
 */
public class HighAvailableEnvironmentSettings {

    private final String appKey;
    private final String sdkVersion;

    public HighAvailableEnvironmentSettings(int platform, int region, String timeZone, String env, String logDir,
                                            String cacheDir, String appKey, String sdkVersion, int sdkVersionCode,
                                            int networkType, int processType, int debug, int timeout, int retry,
                                            boolean clearCache) {
        this.appKey = appKey;
        this.sdkVersion = sdkVersion;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }
}
