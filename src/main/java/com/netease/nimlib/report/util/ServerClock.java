/*
 * Gives report timestamps from the synced server clock when asked and available, and otherwise
 * from the device clock. Every method that needs the time source looks it up anew through the
 * shared business manager. When the manager or time source is null, or the source reports a
 * negative time, each path falls back to the device clock or to the input value. The useServer
 * flag on the last four methods chooses between the plain device path and the synced path.
 */
package com.netease.nimlib.report.util;

import android.os.SystemClock;

import com.netease.nimlib.biz.BizManager;
import com.netease.nimlib.timesync.TimeSync;
import com.netease.nimlib.timesync.TimeSyncHolder;

public class ServerClock {

    public static boolean isSynced() {
        TimeSync timeSync = getTimeSource();
        return timeSync != null && timeSync.isSynced();
    }

    /**
     * A negative time from the source is treated like having no source, so -1 gives the device
     * wall time.
     */
    public static long currentServerTime() {
        TimeSync timeSync = getTimeSource();
        long syncTime = timeSync == null ? -1 : timeSync.getServerTime();
        return syncTime < 0 ? System.currentTimeMillis() : syncTime;
    }

    /**
     * Returns 0 when the source, its sync state or its latest sample is null.
     */
    public static long getTimeOffset() {
        TimeSync timeSync = getTimeSource();
        if (timeSync != null && timeSync.getSyncState() != null && timeSync.getSyncState().getLatestSample() != null) {
            return timeSync.getSyncState().getLatestSample().getOffset();
        }
        return 0;
    }

    private static TimeSyncHolder getTimeSource() {
        BizManager biz = BizManager.getInstance();
        if (biz == null) {
            return null;
        }
        return biz.getTimeSync();
    }

    private static long toElapsed(long baseMillis) {
        // Zero passes through unchanged as zero.
        if (baseMillis == 0) {
            return 0;
        }
        // map the wall-clock time onto the elapsed-realtime base before converting
        long now = System.currentTimeMillis();
        // Example: a base 5000 ms ahead of now, with elapsedRealtime at 90000, gives a target of
        // 95000 on the elapsed base.
        long diff = baseMillis - now;
        long nowWithElapsed = SystemClock.elapsedRealtime();
        long toWantSyncTime = nowWithElapsed + diff;

        TimeSync timeSync = getTimeSource();
        long elapsed = timeSync == null ? -1 : timeSync.toServerTime(toWantSyncTime);
        // With no source, or a negative result from it, the input is returned unchanged.
        if (elapsed < 0) {
            return baseMillis;
        }
        return elapsed;
    }

    private static long toWall(long elapsedMillis) {
        TimeSync timeSync = getTimeSource();
        long wall = timeSync == null ? -1 : timeSync.toServerTime(elapsedMillis);
        if (wall < 0) {
            // The fallback shifts the elapsed stamp onto the wall clock: a stamp 3000 ms below
            // elapsedRealtime yields the current wall time minus 3000.
            return System.currentTimeMillis() + elapsedMillis - SystemClock.elapsedRealtime();
        }
        return wall;
    }

    /**
     * A time the server gave (0 when it gave none, then the current time).
     */
    public static long getTime(boolean useServer, long serverTime) {
        // Any non-positive serverTime falls back, not only 0.
        return serverTime > 0 ? serverTime : currentTime(useServer);
    }

    public static long currentTime(boolean useServer) {
        if (!useServer) {
            return System.currentTimeMillis();
        }
        return currentServerTime();
    }

    public static long wallTime(boolean useServer, long elapsedMillis) {
        if (!useServer) {
            // Uses the same shift as the fallback in toWall, without asking the time source.
            return System.currentTimeMillis() + elapsedMillis - SystemClock.elapsedRealtime();
        }
        return toWall(elapsedMillis);
    }

    public static long elapsedTime(boolean useServer, long baseMillis) {
        // Without the server clock, the base time is returned as is.
        if (!useServer) {
            return baseMillis;
        }
        return toElapsed(baseMillis);
    }
}
