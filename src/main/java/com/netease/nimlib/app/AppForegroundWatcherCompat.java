/*
 * Tells whether the app's process is in the foreground.
 */
package com.netease.nimlib.app;

import android.app.ActivityManager;

public final class AppForegroundWatcherCompat {

    private AppForegroundWatcherCompat() {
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
