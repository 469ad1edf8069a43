/*
 * Identifies an LBS cache slot by app key and bucket. Instances come only from of, which replaces
 * empty values. Equality and hashing use both fields, so keys built from equal inputs match in
 * hash maps.
 */
package com.netease.nimlib.net.upload;

import android.text.TextUtils;

import java.util.Objects;

public class UploadCacheKey {

    private final String appKey;
    private final String bucket;
    private final String cacheKey;

    private UploadCacheKey(String appKey, String bucket) {
        this.appKey = appKey;
        this.bucket = bucket;
        // Joined string form; of(null, null) gives app key "", bucket "nim" and "_nim".
        this.cacheKey = appKey + "_" + bucket;
    }

    public static UploadCacheKey of(String appKey, String bucket) {
        String realAppKey = TextUtils.isEmpty(appKey) ? "" : appKey;
        // An empty or null bucket defaults to "nim", and an empty or null app key becomes "".
        String realBucket = TextUtils.isEmpty(bucket) ? "nim" : bucket;
        return new UploadCacheKey(realAppKey, realBucket);
    }

    public String getAppKey() {
        return appKey;
    }

    public String getBucket() {
        return bucket;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof UploadCacheKey)) {
            return false;
        }
        UploadCacheKey that = (UploadCacheKey) o;
        return Objects.equals(appKey, that.appKey) && Objects.equals(bucket, that.bucket);
    }

    @Override
    public int hashCode() {
        return Objects.hash(appKey, bucket);
    }

    @Override
    public String toString() {
        return "IMNosUploadCacheKey{appKey='" + appKey + '\'' + ", bucket='" + bucket + '\'' + '}';
    }
}
