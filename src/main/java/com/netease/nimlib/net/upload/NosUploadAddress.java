/*
 * Describes one upload endpoint: URL, optional host, source, a default-address flag and optional
 * chunk-size bounds that ChunkPlanner reads. fromJson rejects entries without an http or https URL
 * and fills missing fields with defaults. toJson writes the same keys back. The constructor
 * normalizes the bounds so each is either zero, meaning unset, or positive.
 */
package com.netease.nimlib.net.upload;

import android.text.TextUtils;

import com.netease.nimlib.argcheck.JsonHelper;

import java.net.URL;

import org.json.JSONObject;

public class NosUploadAddress {

    private final String url;

    private final String host;

    private final UploadSource source;

    private final boolean defaultAddress;

    /**
     * Zero means no address-specific minimum; never negative.
     */
    private final int minChunkSizeBytes;

    private final int maxChunkSizeBytes;

    public NosUploadAddress(String url, String host, UploadSource source, boolean defaultAddress) {
        // Creates an address with no chunk-size bounds.
        this(url, host, source, defaultAddress, 0, 0);
    }

    public String getUrl() {
        return url;
    }

    public String getHost() {
        return host;
    }

    public UploadSource getSource() {
        return source;
    }

    public boolean isDefaultAddress() {
        return defaultAddress;
    }

    public int getMinChunkSizeBytes() {
        return minChunkSizeBytes;
    }

    public int getMaxChunkSizeBytes() {
        return maxChunkSizeBytes;
    }

    /**
     * Host and bounds are written only when set, so fromJson on this output restores the same
     * values: missing bounds read back as zero and a missing host as null.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        JsonHelper.put(jsonObject, "url", url);
        if (!TextUtils.isEmpty(host)) {
            JsonHelper.put(jsonObject, "host", host);
        }
        JsonHelper.put(jsonObject, "source", source.name());
        JsonHelper.put(jsonObject, "default_address", defaultAddress);
        if (minChunkSizeBytes > 0) {
            JsonHelper.put(jsonObject, "min_chunk_size_bytes", minChunkSizeBytes);
        }
        if (maxChunkSizeBytes > 0) {
            JsonHelper.put(jsonObject, "max_chunk_size_bytes", maxChunkSizeBytes);
        }
        return jsonObject;
    }

    @Override
    public String toString() {
        return "IMNosUploadAddress{"
                + "url='" + url + '\''
                + ", host='" + host + '\''
                + ", source=" + source
                + ", defaultAddress=" + defaultAddress
                + ", minChunkSizeBytes=" + minChunkSizeBytes
                + ", maxChunkSizeBytes=" + maxChunkSizeBytes
                + '}';
    }

    public NosUploadAddress(
            String url,
            String host,
            UploadSource source,
            boolean defaultAddress,
            int minChunkSizeBytes,
            int maxChunkSizeBytes) {
        this.url = url;
        this.host = host;
        this.source = source;
        this.defaultAddress = defaultAddress;
        // Negative bounds become 0. When both are set and min exceeds max, both are cleared: min
        // 2000000 with max 1000000 yields 0 and 0. A single bound such as min 65536 with max 0 is
        // kept.
        int normalizedMin = Math.max(0, minChunkSizeBytes);
        int normalizedMax = Math.max(0, maxChunkSizeBytes);
        // Contradicting bounds are dropped entirely.
        if (normalizedMin > 0 && normalizedMax > 0 && normalizedMin > normalizedMax) {
            normalizedMin = 0;
            normalizedMax = 0;
        }
        this.minChunkSizeBytes = normalizedMin;
        this.maxChunkSizeBytes = normalizedMax;
    }

    /**
     * Returns null for a null object or a URL that isValidUrl rejects, so callers must handle a
     * null entry.
     */
    public static NosUploadAddress fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        String url = JsonHelper.getString(jsonObject, "url");
        if (!isValidUrl(url)) {
            return null;
        }
        String host = jsonObject.optString("host", null);
        String source = jsonObject.optString("source", null);
        UploadSource uploadSource;
        try {
            // A missing source and a name that matches no UploadSource constant both fall back to
            // IM_NOS_LBS.
            uploadSource = TextUtils.isEmpty(source)
                    ? UploadSource.IM_NOS_LBS
                    : UploadSource.valueOf(source);
        } catch (IllegalArgumentException ignored) {
            uploadSource = UploadSource.IM_NOS_LBS;
        }
        boolean defaultAddress = jsonObject.optBoolean("default_address", false);
        int minChunkSizeBytes = optChunkSize(jsonObject, "min_chunk_size_bytes");
        int maxChunkSizeBytes = optChunkSize(jsonObject, "max_chunk_size_bytes");
        return new NosUploadAddress(
                url,
                TextUtils.isEmpty(host) ? null : host,
                uploadSource,
                defaultAddress,
                minChunkSizeBytes,
                maxChunkSizeBytes);
    }

    /**
     * Accepts only numbers that are whole, positive and fit in an int. 65536 or 65536.0 give
     * 65536, while 1.5, -1, 3000000000, NaN or the string "65536" all give 0.
     */
    private static int optChunkSize(JSONObject jsonObject, String key) {
        Object value = jsonObject.opt(key);
        if (!(value instanceof Number)) {
            return 0;
        }
        Number number = (Number) value;
        double doubleValue = number.doubleValue();
        long longValue = number.longValue();
        if (Double.isNaN(doubleValue)
                || Double.isInfinite(doubleValue)
                || doubleValue != longValue
                || longValue <= 0L
                || longValue > Integer.MAX_VALUE) {
            return 0;
        }
        return (int) longValue;
    }

    /**
     * Accepts only http or https URLs with a non-empty host; any parse error yields false rather
     * than an exception.
     */
    public static boolean isValidUrl(String value) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        try {
            URL url = new URL(value);
            String protocol = url.getProtocol();
            return ("http".equalsIgnoreCase(protocol) || "https".equalsIgnoreCase(protocol))
                    && !TextUtils.isEmpty(url.getHost());
        } catch (Throwable ignored) {
            return false;
        }
    }
}
