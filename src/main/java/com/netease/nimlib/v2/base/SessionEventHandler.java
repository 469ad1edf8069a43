/*
 * Keeps one static list of listeners and hands each session event to every listener in the order
 * they were added, either as an Android Pair or as session id, type and extra id. The
 * copy-on-write list is iterated over a snapshot, so a listener added or removed during a dispatch
 * does not change that dispatch.
 */
package com.netease.nimlib.v2.base;

import android.util.Pair;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its listeners of a session's events, as PairDispatchTask and SessionDispatchTask (code 0)
 * hand them over.
 */
public final class SessionEventHandler {

    private static final List<Listener> listeners = new CopyOnWriteArrayList<>();

    private SessionEventHandler() {
    }

    public static void addListener(Listener listener) {
        listeners.add(listener);
    }

    public static void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public static void handlePair(Pair pair) {
        for (Listener listener : listeners) {
            listener.onPair(pair);
        }
    }

    public static void handleSession(String sessionId, SessionTypeEnum sessionType, String extraId) {
        for (Listener listener : listeners) {
            listener.onSession(sessionId, sessionType, extraId);
        }
    }

    /**
     * A listener of SessionEventHandler or SessionUpdateHandler.
     */
    public interface Listener {

        /**
         * Both callbacks default to doing nothing, so a listener overrides only the one it needs.
         */
        default void onPair(Pair pair) {
        }

        default void onSession(String sessionId, SessionTypeEnum sessionType, String extraId) {
        }
    }
}
