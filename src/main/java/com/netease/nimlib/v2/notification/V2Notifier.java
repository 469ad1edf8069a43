/*
 * Hands the SDK's V2 events to the observers of the V2 API, on the request dispatcher.
 */
package com.netease.nimlib.v2.notification;

import com.netease.nimlib.task.RequestDispatcher;

import java.util.concurrent.CopyOnWriteArraySet;
import java.util.function.Consumer;

public final class V2Notifier {

    private static final CopyOnWriteArraySet<Consumer<Object>> observers = new CopyOnWriteArraySet<>();

    private V2Notifier() {
    }

    public static void observe(Consumer<Object> observer, boolean register) {
        if (register) {
            observers.add(observer);
        } else {
            observers.remove(observer);
        }
    }

    public static void post(Object event) {
        for (Consumer<Object> observer : observers) {
            RequestDispatcher.post(() -> observer.accept(event));
        }
    }
}
