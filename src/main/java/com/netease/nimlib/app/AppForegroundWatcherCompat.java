/*
 * Tells whether the app's process is in the foreground, and tells listeners when that changes
 * (as the SDK's activity tracking in PushManager sees it).
 */
package com.netease.nimlib.app;

import android.app.ActivityManager;

public final class AppForegroundWatcherCompat {

    private AppForegroundWatcherCompat() {
    }

    /**
     * Told when the app goes to the foreground or the background.
     */
    public interface Listener {
        void onForeground();

        void onBackground();
    }

    private static final java.util.Map<Listener, com.netease.nimlib.push.AppStatusObserver> observers = new java.util.concurrent.ConcurrentHashMap<>();

    public static void register(Listener listener) {
        if (listener == null || observers.containsKey(listener)) {
            return;
        }
        com.netease.nimlib.push.AppStatusObserver observer = status -> {
            if (status.isForeground()) {
                listener.onForeground();
            } else {
                listener.onBackground();
            }
        };
        observers.put(listener, observer);
        com.netease.nimlib.push.PushManager.getInstance().registerAppStatusObserver(observer);
    }

    public static void unregister(Listener listener) {
        com.netease.nimlib.push.AppStatusObserver observer = listener == null ? null : observers.remove(listener);
        if (observer != null) {
            com.netease.nimlib.push.PushManager.getInstance().unregisterAppStatusObserver(observer);
        }
    }

    /**
     * True for a foreground or visible process, false for a background one, null when the system
     * cannot tell.
     */
    public static Boolean isForeground() {
        try {
            ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
            ActivityManager.getMyMemoryState(info);
            if (info.importance == 0) {
                return null;
            }
            return info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
        } catch (Throwable t) {
            return null;
        }
    }
}
