/*
 * Holds the LBS tuning values: cache lifetime, retry count, upload timeout and refresh interval.
 * JSON carries them as whole seconds while the fields store milliseconds, and fromJson and toJson
 * convert between the two. Missing keys or a null object give the defaults of defaultConfig.
 */
package com.netease.nimlib.net.upload;

import org.json.JSONObject;

import com.netease.nimlib.argcheck.JsonHelper;

public class NosUploadLbsConfig {

    private final long cacheTtlMillis;
    private final int maxRetry;
    private final long uploadTimeoutMillis;
    private final long lbsRefreshIntervalMillis;

    /**
     * Only maxRetry is clamped here, negative to 0; the time values are stored as given.
     */
    public NosUploadLbsConfig(long cacheTtlMillis, int maxRetry, long uploadTimeoutMillis, long lbsRefreshIntervalMillis) {
        this.cacheTtlMillis = cacheTtlMillis;
        this.maxRetry = Math.max(0, maxRetry);
        this.uploadTimeoutMillis = uploadTimeoutMillis;
        this.lbsRefreshIntervalMillis = lbsRefreshIntervalMillis;
    }

    public static NosUploadLbsConfig defaultConfig() {
        // Defaults are a 1800 s cache TTL, 1 retry, a 15 s upload timeout and a 300 s refresh
        // interval, stored as 1800000, 15000 and 300000 ms.
        return new NosUploadLbsConfig(toMillis(1800), 1, toMillis(15), toMillis(300));
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        JsonHelper.put(jsonObject, "cacheTTL", toSeconds(cacheTtlMillis));
        JsonHelper.put(jsonObject, "maxRetry", maxRetry);
        JsonHelper.put(jsonObject, "uploadTimeout", toSeconds(uploadTimeoutMillis));
        JsonHelper.put(jsonObject, "lbsRefreshInterval", toSeconds(lbsRefreshIntervalMillis));
        return jsonObject;
    }

    public long getCacheTtlMillis() {
        return cacheTtlMillis;
    }

    public int getMaxRetry() {
        return maxRetry;
    }

    public long getUploadTimeoutMillis() {
        return uploadTimeoutMillis;
    }

    public long getLbsRefreshIntervalMillis() {
        return lbsRefreshIntervalMillis;
    }

    @Override
    public String toString() {
        return "IMNosUploadLbsConfig{"
                + "cacheTtlMillis=" + cacheTtlMillis
                + ", maxRetry=" + maxRetry
                + ", uploadTimeoutMillis=" + uploadTimeoutMillis
                + ", lbsRefreshIntervalMillis=" + lbsRefreshIntervalMillis
                + '}';
    }

    public static NosUploadLbsConfig fromJson(JSONObject jsonObject) {
        NosUploadLbsConfig defaultConfig = defaultConfig();
        if (jsonObject == null) {
            return defaultConfig;
        }
        // Each absent key takes the same default as defaultConfig, and negative seconds become 0
        // ms through toMillis.
        return new NosUploadLbsConfig(
                toMillis(jsonObject.optInt("cacheTTL", 1800)),
                jsonObject.optInt("maxRetry", 1),
                toMillis(jsonObject.optInt("uploadTimeout", 15)),
                toMillis(jsonObject.optInt("lbsRefreshInterval", 300)));
    }

    private static long toMillis(int seconds) {
        // Widens to long before multiplying, so large second counts do not overflow int; -5 gives
        // 0.
        return Math.max(0L, seconds) * 1000L;
    }

    private static int toSeconds(long millis) {
        // Truncates, so 1500 ms is written as 1 s and anything below 1000 ms as 0.
        return (int) Math.max(0L, millis / 1000L);
    }
}
