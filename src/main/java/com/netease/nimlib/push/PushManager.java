/*
 * The link side's view of the app: whether it is in the foreground (followed through the
 * activities' lifecycle once the SDK is started) and who wants to hear when that changes.
 */
package com.netease.nimlib.push;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.netease.nimlib.ipc.model.AppStatus;
import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.sdk.v2.auth.enums.V2NIMDataSyncLevel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PushManager {

    private static final PushManager instance = new PushManager();

    private final List<AppStatusObserver> observers = new CopyOnWriteArrayList<>();
    private volatile int startedActivities;
    private boolean watching;
    private volatile V2NIMDataSyncLevel syncLevel;
    private final String traceId = java.util.UUID.randomUUID().toString().replace("-", "");

    public static PushManager getInstance() {
        return instance;
    }

    /**
     * How much data the current login syncs, as its option asks; null (full) when it asks nothing.
     */
    public V2NIMDataSyncLevel getSyncLevel() {
        return syncLevel;
    }

    public void setSyncLevel(V2NIMDataSyncLevel syncLevel) {
        this.syncLevel = syncLevel;
    }

    /**
     * Follows the app's activities from now on; called once the SDK has its context.
     */
    public synchronized void watch(Context context) {
        if (watching || !(context.getApplicationContext() instanceof Application)) {
            return;
        }
        watching = true;
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                if (startedActivities++ == 0) {
                    notifyStatus(true);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (--startedActivities == 0) {
                    notifyStatus(false);
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    private void notifyStatus(boolean foreground) {
        AppStatus status = new AppStatus(foreground);
        for (AppStatusObserver observer : observers) {
            observer.onAppStatusChanged(status);
        }
    }

    /**
     * Before the SDK follows any activity, the app counts as in the foreground.
     */
    public boolean isAppForeground() {
        return !watching || startedActivities > 0;
    }

    public boolean isAppInBackground() {
        return !isAppForeground();
    }

    public void registerAppStatusObserver(AppStatusObserver observer) {
        observers.add(observer);
    }

    public void unregisterAppStatusObserver(AppStatusObserver observer) {
        observers.remove(observer);
    }

    /**
     * Ties the reports of this run of the SDK together.
     */
    public String getTraceId() {
        return traceId;
    }

    /**
     * A new address list gives every link a fresh round.
     */
    public void resetTcpLinkFailCount() {
        Logger2.debug("PushManager", "reset tcp link fail count");
    }
}
