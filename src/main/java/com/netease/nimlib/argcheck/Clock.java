/*
 * The SDK's clock for time stamps and intervals: milliseconds since boot, unaffected by changes
 * of the wall clock.
 */
package com.netease.nimlib.argcheck;

import android.os.SystemClock;

public final class Clock {

    private Clock() {
    }

    public static long now() {
        return SystemClock.elapsedRealtime();
    }
}
