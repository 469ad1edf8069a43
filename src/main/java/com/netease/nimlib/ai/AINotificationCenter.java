/*
 * Delivers AI model call results to registered listeners. Listeners live in a static copy-on-write
 * set, so each dispatch loop walks a snapshot: listeners added or removed during a dispatch don't
 * affect it, and a listener added twice is kept once. The post methods log the result, queue a
 * SwitchRunnable through RequestDispatcher, and post a V2 event as well only when V2 is enabled.
 * The dispatch methods call the listeners directly on the caller's thread.
 */
package com.netease.nimlib.ai;

import app.dispatch2.SwitchRunnable;

import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.sdk.ai.NIMAIListener;
import com.netease.nimlib.sdk.ai.result.NIMAIModelCallResult;
import com.netease.nimlib.sdk.ai.result.NIMAIModelStreamCallResult;
import com.netease.nimlib.task.RequestDispatcher;
import com.netease.nimlib.v2.ai.event.ProxyAIModelCallEvent;
import com.netease.nimlib.v2.ai.event.ProxyAIModelStreamCallEvent;
import com.netease.nimlib.v2.notification.V2Notifier;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArraySet;

public class AINotificationCenter {
    private static final CopyOnWriteArraySet<NIMAIListener> listeners = new CopyOnWriteArraySet<>();

    /**
     * Returns false when the listener is already registered, because the set keeps no duplicates.
     */
    public static boolean addListener(NIMAIListener nIMAIListener) {
        return listeners.add(nIMAIListener);
    }

    /**
     * Returns false if the listener was not registered.
     */
    public static boolean removeListener(NIMAIListener nIMAIListener) {
        return listeners.remove(nIMAIListener);
    }

    public static void dispatchStreamResult(NIMAIModelStreamCallResult result) {
        notifyStreamListeners(result);
    }

    public static void dispatchCallResult(NIMAIModelCallResult result) {
        notifyCallListeners(result);
    }

    private static void notifyCallListeners(NIMAIModelCallResult nIMAIModelCallResult) {
        Iterator<NIMAIListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            // A listener that throws ends the loop, so listeners after it miss this result.
            iterator.next().onProxyAIModelCall(nIMAIModelCallResult);
        }
    }

    private static void notifyStreamListeners(NIMAIModelStreamCallResult nIMAIModelStreamCallResult) {
        Iterator<NIMAIListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onProxyAIModelStreamCall(nIMAIModelStreamCallResult);
        }
    }

    public static void postProxyAIModelCall(final NIMAIModelCallResult nIMAIModelCallResult) {
        Logger2.d("NIMAINotificationCenter", "onProxyAIModelCall, result: " + nIMAIModelCallResult);
        // The RequestDispatcher path is queued before the V2 check, so it runs whatever the V2
        // setting is; the V2 event is only an addition.
        RequestDispatcher.post(new SwitchRunnable(nIMAIModelCallResult, 14));

        if (!com.netease.nimlib.SdkConfig.isV2Enabled()) {
            return;
        }

        V2Notifier.post(new ProxyAIModelCallEvent(nIMAIModelCallResult));
    }

    public static void postProxyAIModelStreamCall(final NIMAIModelStreamCallResult nIMAIModelStreamCallResult) {
        Logger2.d("NIMAINotificationCenter", "onProxyAIModelStreamCall, result: " + nIMAIModelStreamCallResult);
        RequestDispatcher.post(new SwitchRunnable(nIMAIModelStreamCallResult, 15));
        if (!com.netease.nimlib.SdkConfig.isV2Enabled()) {
            return;
        }

        V2Notifier.post(new ProxyAIModelStreamCallEvent(nIMAIModelStreamCallResult));
    }
}
