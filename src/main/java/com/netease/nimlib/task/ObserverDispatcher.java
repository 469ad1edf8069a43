/*
 * Answers an observer's subscription with the event's current value, delivered later on the given
 * Handler. Two auth names and one lifecycle name read SDK status. All other names go to the
 * signalling plugin when it is present. When no value exists, the observer gets nothing from here.
 */
package com.netease.nimlib.task;

import android.os.Handler;

import com.netease.nimlib.AppConfig;
import com.netease.nimlib.SdkStatus;
import com.netease.nimlib.log.core.base.CoreLog;
import com.netease.nimlib.plugin.interact.ISignallingInteract;
import com.netease.nimlib.plugin.PluginManager;
import com.netease.nimlib.sdk.Observer;

class ObserverDispatcher {

    private Handler handler;

    /**
     * Can be null, and observeEvent checks for that before asking it for data.
     */
    private ISignallingInteract interact;

    public ObserverDispatcher(Handler handler) {
        this.handler = handler;
        this.interact = (ISignallingInteract) PluginManager.getInstance().getPlugin(ISignallingInteract.class);
    }

    /**
     * A null eventName throws NullPointerException at the first equals check.
     */
    public void observeEvent(String eventName, final Observer observer) {
        if (eventName.equals("AuthServiceObserver/observeOnlineStatus")) {
            CoreLog.info("set status", "SdkStatus.getStatus():" + SdkStatus.getStatus());
            postEvent(observer, SdkStatus.getStatus());
            return;
        }
        if (eventName.equals("AuthServiceObserver/observeOtherClients")) {
            postEvent(observer, SdkStatus.getOtherClients());
            return;
        }
        if (eventName.equals("SdkLifecycleObserver/observeMainProcessInitCompleteResult")) {
            // Posts true only when main-process init has completed. Otherwise the observer gets
            // nothing from this call.
            if (AppConfig.isMainProcessInitCompleted()) {
                postEvent(observer, true);
            }
            return;
        }
        // Names that the plugin does not know, or any name when no plugin is loaded, give a null
        // result and no post.
        Object result = interact == null ? null : interact.getEventData(eventName);
        if (result != null) {
            postEvent(observer, result);
        }
    }

    /**
     * Delivers asynchronously on the handler's thread with the value captured at call time, not a
     * value read later.
     */
    private void postEvent(final Observer observer, final Object data) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                observer.onEvent(data);
            }
        });
    }
}
