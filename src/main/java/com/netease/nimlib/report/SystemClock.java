package com.netease.nimlib.report;

/**
 * The reports' clock: ms since boot, which a wall-clock change does not move.
 */
public final class SystemClock implements QuicPathReporter.Clock {

    @Override
    public long elapsedRealtime() {
        return android.os.SystemClock.elapsedRealtime();
    }
}
