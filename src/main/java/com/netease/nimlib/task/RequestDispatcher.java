/*
 * Runs what the SDK hands back to the app (callbacks, listener calls) on the app's main thread.
 */
package com.netease.nimlib.task;

import android.os.Handler;
import android.os.Looper;

public final class RequestDispatcher {

    private RequestDispatcher() {
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
