package com.netease.nimlib.biz;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The SDK's thread for the protocol work that runs later (delayed clean-ups of the handlers).
 */
public final class BizThread {

    private static final BizThread instance = new BizThread();

    private Handler handler;

    private BizThread() {
    }

    public static BizThread getInstance() {
        return instance;
    }

    /**
     * The thread's handler; the thread starts at the first call.
     */
    public synchronized Handler getHandler() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("NIM-biz");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }
}
