/*
 * Hands out the SDK's worker handlers. getHandler gives the default one, which runs on a single
 * background thread shared by the whole SDK.
 */
package com.netease.nimlib.concurrent.handler;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

public final class HandlerManager {

    private static Handler defaultHandler;

    private HandlerManager() {
    }

    public static synchronized Handler getHandler(Context context) {
        if (defaultHandler == null) {
            HandlerThread thread = new HandlerThread("NIM-Default");
            thread.start();
            defaultHandler = new Handler(thread.getLooper());
        }
        return defaultHandler;
    }
}
