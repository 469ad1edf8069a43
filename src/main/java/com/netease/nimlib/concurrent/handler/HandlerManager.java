/*
 * Hands out the SDK's worker handlers. getHandler gives the default one, which runs on a single
 * background thread shared by the whole SDK.
 */
package com.netease.nimlib.concurrent.handler;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

public final class HandlerManager {

    private static final HandlerManager instance = new HandlerManager();

    private static Handler defaultHandler;

    private final java.util.Map<String, Handler> namedHandlers = new java.util.HashMap<>();

    private HandlerManager() {
    }

    public static HandlerManager getInstance() {
        return instance;
    }

    /**
     * The handler of the named worker thread, made on first use.
     */
    public synchronized Handler getHandler(String name) {
        Handler handler = namedHandlers.get(name);
        if (handler == null) {
            HandlerThread thread = new HandlerThread(name);
            thread.start();
            handler = new Handler(thread.getLooper());
            namedHandlers.put(name, handler);
        }
        return handler;
    }

    public Handler getMainHandler() {
        return new Handler(android.os.Looper.getMainLooper());
    }

    public static Handler getMainHandler(Context context) {
        return new Handler(context.getMainLooper());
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
