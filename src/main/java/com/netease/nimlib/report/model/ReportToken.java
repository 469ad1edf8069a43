package com.netease.nimlib.report.model;

/**
 * One timed database call: the database, when it started and, once ended, how long it took and
 * whether the database was encrypted.
 */
public final class ReportToken {
    private final String dbName;
    private final long startNanos;
    private long durationMs = -1;
    private boolean encrypted;

    public ReportToken(String dbName, long startNanos) {
        this.dbName = dbName;
        this.startNanos = startNanos;
    }

    public String getDbName() {
        return dbName;
    }

    public long getStartNanos() {
        return startNanos;
    }

    /**
     * -1 until the call has ended.
     */
    public long getDurationMs() {
        return durationMs;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public void end(long durationMs, boolean encrypted) {
        this.durationMs = durationMs;
        this.encrypted = encrypted;
    }
}
