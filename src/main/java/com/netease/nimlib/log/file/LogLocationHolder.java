/*
 * Holds the process-wide LogLocation set by FileLogWriter.configure, together with a flag that
 * switchWriter raises after a fallback. Both fields are volatile so that writes are visible across
 * threads.
 */
package com.netease.nimlib.log.file;

public final class LogLocationHolder {
    private static volatile LogLocation location;
    private static volatile boolean locationChanged;

    public static LogLocation getLocation() {
        return location;
    }

    public static void setLocation(LogLocation value) {
        location = value;
        // Setting a new location clears any earlier change mark.
        locationChanged = false;
    }

    public static boolean isLocationChanged() {
        return locationChanged;
    }

    public static void markChanged() {
        locationChanged = true;
    }
}
