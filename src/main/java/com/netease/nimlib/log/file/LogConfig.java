package com.netease.nimlib.log.file;

import android.content.Context;

/**
 * Limits of the rolling log files: the size of one file, the quota of the log folder, how far a
 * cleanup trims below the quota, how many days files are kept and whether old files are gzipped.
 */
public final class LogConfig {

    private long maxFileSize = 8L * 1024 * 1024;

    private long maxTotalSize = 64L * 1024 * 1024;

    /**
     * A cleanup over the quota deletes down to quota * trimRatio.
     */
    public float trimRatio = 0.8f;

    public int maxAgeDays = 7;

    public boolean compress = true;

    /**
     * The SDK's limits; every app gets the same ones.
     */
    public static LogConfig fromContext(Context context) {
        return new LogConfig();
    }

    public LogConfig copy() {
        LogConfig copy = new LogConfig();
        copy.maxFileSize = maxFileSize;
        copy.maxTotalSize = maxTotalSize;
        copy.trimRatio = trimRatio;
        copy.maxAgeDays = maxAgeDays;
        copy.compress = compress;
        return copy;
    }

    /**
     * A ratio outside (0, 1] becomes 0.8, and negative days become 0 (no age limit).
     */
    public LogConfig normalize() {
        if (!(trimRatio > 0f && trimRatio <= 1f)) {
            trimRatio = 0.8f;
        }
        if (maxAgeDays < 0) {
            maxAgeDays = 0;
        }
        return this;
    }

    public long getMaxFileSize() {
        return maxFileSize;
    }

    public long getMaxTotalSize() {
        return maxTotalSize;
    }

    public long getMaxTotalBytes() {
        return maxTotalSize;
    }
}
