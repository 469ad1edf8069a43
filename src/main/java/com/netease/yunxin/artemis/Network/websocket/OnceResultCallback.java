/*
 * Delivers at most one result per callback: the first notifyResult call appends a timestamped line
 * to the shared log list and passes the formatted list to onResult.
 */
package com.netease.yunxin.artemis.Network.websocket;

import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import utils.ListFormatter;

public abstract class OnceResultCallback {
    private final AtomicBoolean hasBeenCalled = new AtomicBoolean(false);

    // Only the first call reaches onResult; later calls are ignored.
    public static void notifyResult(OnceResultCallback callback, int code, boolean success, String message, List list) {
        // The flag is set before the work is done, so a first call that throws still uses up the
        // single delivery.
        if (callback.hasBeenCalled.compareAndSet(false, true)) {
            try {
                list.add("notifyResult " + message + " " + new Date().getTime());
                callback.onResult(code, ListFormatter.format(list), success);
            } catch (Throwable e) {
                // Failures while appending or formatting become code -101; if onResult itself
                // throws, onResult is called a second time.
                callback.onResult(-101, "notifyResult error", false);
            }
        }
    }

    public abstract void onResult(int code, String message, boolean success);
}
