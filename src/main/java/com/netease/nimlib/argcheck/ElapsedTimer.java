/*
 * Times a task from the moment it is wrapped (so a posted task includes its wait in the queue)
 * until it has run, and reports the elapsed milliseconds.
 */
package com.netease.nimlib.argcheck;

import android.os.SystemClock;

import com.netease.nimlib.log.file.core.Logger2;

public final class ElapsedTimer {

    public interface ElapsedCallback {
        void onElapsed(long elapsed);
    }

    private ElapsedTimer() {
    }

    /**
     * The callback always gets the elapsed time; a run that took longer than limitMs is also
     * logged as late.
     */
    public static Runnable wrap(final Runnable task, final int limitMs, final ElapsedCallback callback) {
        final long start = SystemClock.elapsedRealtime();
        return new Runnable() {
            @Override
            public void run() {
                task.run();
                long elapsed = SystemClock.elapsedRealtime() - start;
                if (elapsed > limitMs) {
                    Logger2.warn("ElapsedTimer", "task ran late: " + elapsed + " ms > " + limitMs + " ms");
                }
                if (callback != null) {
                    callback.onElapsed(elapsed);
                }
            }
        };
    }
}
