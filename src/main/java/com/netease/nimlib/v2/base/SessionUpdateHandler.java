/*
 * Mirrors SessionEventHandler with a separate static list of the same Listener type, so a listener
 * hears updates here only if it was added to this handler, whatever it registered with the other.
 */
package com.netease.nimlib.v2.base;

import android.util.Pair;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its listeners of a session's updates, as PairDispatchTask and SessionDispatchTask (any
 * code but 0) hand them over.
 */
public final class SessionUpdateHandler {

    /**
     * A list, not a set: adding the same listener twice makes it hear each update twice, and one
     * remove takes away only one copy.
     */
    private static final List<SessionEventHandler.Listener> listeners = new CopyOnWriteArrayList<>();

    private SessionUpdateHandler() {
    }

    public static void addListener(SessionEventHandler.Listener listener) {
        listeners.add(listener);
    }

    public static void removeListener(SessionEventHandler.Listener listener) {
        listeners.remove(listener);
    }

    public static void handlePair(Pair pair) {
        for (SessionEventHandler.Listener listener : listeners) {
            listener.onPair(pair);
        }
    }

    public static void handleSession(String sessionId, SessionTypeEnum sessionType, String extraId) {
        for (SessionEventHandler.Listener listener : listeners) {
            listener.onSession(sessionId, sessionType, extraId);
        }
    }
}
