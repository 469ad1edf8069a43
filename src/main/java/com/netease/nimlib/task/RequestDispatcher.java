/*
 * Observers of the SDK's V1 events, by key "<observer interface>/<method>": register adds or
 * removes one, dispatch tells every observer of the key, on the dispatching thread; post runs what
 * the SDK hands back to the app (callbacks, listener calls) on the app's main thread.
 */
package com.netease.nimlib.task;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.sdk.Observer;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class RequestDispatcher {

    private static final Map<String, List<Observer>> observers = new ConcurrentHashMap<>();

    private RequestDispatcher() {
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void register(String key, Observer<?> observer, boolean register) {
        List<Observer> list = observers.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>());
        if (!register) {
            list.remove(observer);
        } else if (!list.contains(observer)) {
            list.add(observer);
        }
    }

    @SuppressWarnings("unchecked")
    public static void dispatch(String key, Object event) {
        List<Observer> list = observers.get(key);
        if (list == null) {
            return;
        }
        for (Observer observer : list) {
            try {
                observer.onEvent(event);
            } catch (Throwable t) {
                Logger2.error("RequestDispatcher", "observer of " + key + " failed", t);
            }
        }
    }
}
