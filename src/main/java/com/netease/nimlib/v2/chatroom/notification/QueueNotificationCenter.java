/*
 * Routes chatroom queue events to the listeners registered for one chatroom client id. Callers
 * register listeners per client id through addListener and removeListener, which keep one shared
 * listener set per id in a static map. A post method checks its payload, looks up that client's
 * set and hands the set itself, with the payload, to a runnable on TaskExecutor. The runnable then
 * comes back through a dispatch method, and the matching v2Invoke loop calls the same callback on
 * every listener. Events for a client with no registered set, and empty or null payloads, are
 * logged and dropped.
 */
package com.netease.nimlib.v2.chatroom.notification;

import lambda.BatchRunnable;
import lambda.DropRunnable;
import lambda.ElementRunnable;

import util.BuilderUtil;

import android.util.SparseArray;

import com.netease.nimlib.argcheck.CollectionUtils;
import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.sdk.v2.chatroom.V2NIMChatroomQueueListener;
import com.netease.nimlib.sdk.v2.chatroom.model.V2NIMChatroomQueueElement;

import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * V2NIMChatroomQueueNotificationCenter
 */
public class QueueNotificationCenter {

    private static final String TAG = "V2NIMChatroomQueueNotificationCenter";

    /**
     * Keyed by chatroom client id; an entry is created on first addListener and never removed
     * here, so a set may stay in place after it becomes empty.
     */
    private static final SparseArray<CopyOnWriteArraySet<V2NIMChatroomQueueListener>> listenersByClient = new SparseArray<>();

    /**
     * Creates the client's set on first use; CopyOnWriteArraySet.add returns false when the same
     * listener is already registered, so duplicates are ignored and reported as false.
     */
    public static boolean addListener(int chatroomClientId, V2NIMChatroomQueueListener listener) {
        CopyOnWriteArraySet<V2NIMChatroomQueueListener> listeners = listenersByClient.get(chatroomClientId);
        if (listeners == null) {
            listeners = new CopyOnWriteArraySet<>();
            listenersByClient.put(chatroomClientId, listeners);
        }
        return listeners.add(listener);
    }

    /**
     * Returns true when the client never had a set, but false when a set exists and does not
     * contain the listener.
     */
    public static boolean removeListener(int chatroomClientId, V2NIMChatroomQueueListener listener) {
        CopyOnWriteArraySet<V2NIMChatroomQueueListener> listeners = listenersByClient.get(chatroomClientId);
        if (listeners == null) {
            return true;
        }
        return listeners.remove(listener);
    }

    // Entry points invoked by the runnables posted from the post* methods
    public static void dispatchBatchUpdated(CopyOnWriteArraySet<V2NIMChatroomQueueListener> listeners, List<V2NIMChatroomQueueElement> elements) {
        v2InvokeBatchUpdated(listeners, elements);
    }

    public static void dispatchPolled(CopyOnWriteArraySet<V2NIMChatroomQueueListener> listeners, V2NIMChatroomQueueElement element) {
        v2InvokePolled(listeners, element);
    }

    public static void dispatchPartCleared(CopyOnWriteArraySet<V2NIMChatroomQueueListener> listeners, List<V2NIMChatroomQueueElement> elements) {
        v2InvokePartCleared(listeners, elements);
    }

    public static void dispatchBatchOffered(CopyOnWriteArraySet<V2NIMChatroomQueueListener> listeners, List<V2NIMChatroomQueueElement> elements) {
        v2InvokeBatchOffered(listeners, elements);
    }

    public static void dispatchDropped(CopyOnWriteArraySet<V2NIMChatroomQueueListener> listeners) {
        v2InvokeDropped(listeners);
    }

    public static void dispatchOffered(CopyOnWriteArraySet<V2NIMChatroomQueueListener> listeners, V2NIMChatroomQueueElement element) {
        v2InvokeOffered(listeners, element);
    }

    /**
     * Iterating a CopyOnWriteArraySet walks a snapshot, so a listener added or removed during the
     * loop does not change this round. An exception thrown by one listener leaves this loop, and
     * the later listeners are not called.
     */
    private static void v2InvokeBatchUpdated(CopyOnWriteArraySet<V2NIMChatroomQueueListener> listeners, List<V2NIMChatroomQueueElement> elements) {
        for (V2NIMChatroomQueueListener listener : listeners) {
            listener.onChatroomQueueBatchUpdated(elements);
        }
    }

    private static void v2InvokePolled(CopyOnWriteArraySet<V2NIMChatroomQueueListener> listeners, V2NIMChatroomQueueElement element) {
        for (V2NIMChatroomQueueListener listener : listeners) {
            listener.onChatroomQueuePolled(element);
        }
    }

    private static void v2InvokePartCleared(CopyOnWriteArraySet<V2NIMChatroomQueueListener> listeners, List<V2NIMChatroomQueueElement> elements) {
        for (V2NIMChatroomQueueListener listener : listeners) {
            listener.onChatroomQueuePartCleared(elements);
        }
    }

    private static void v2InvokeBatchOffered(CopyOnWriteArraySet<V2NIMChatroomQueueListener> listeners, List<V2NIMChatroomQueueElement> elements) {
        for (V2NIMChatroomQueueListener listener : listeners) {
            listener.onChatroomQueueBatchOffered(elements);
        }
    }

    private static void v2InvokeDropped(CopyOnWriteArraySet<V2NIMChatroomQueueListener> listeners) {
        for (V2NIMChatroomQueueListener listener : listeners) {
            listener.onChatroomQueueDropped();
        }
    }

    private static void v2InvokeOffered(CopyOnWriteArraySet<V2NIMChatroomQueueListener> listeners, V2NIMChatroomQueueElement element) {
        for (V2NIMChatroomQueueListener listener : listeners) {
            listener.onChatroomQueueOffered(element);
        }
    }

    /**
     * Null or empty lists are rejected before the lookup, so listeners never receive an empty
     * batch offer; postBatchUpdated and postPartCleared use the same guard.
     */
    public static void postBatchOffered(int chatroomClientId, List<V2NIMChatroomQueueElement> elements) {
        if (CollectionUtils.isEmpty(elements)) {
            Logger2.warn(TAG, "onChatroomQueueBatchOffered, elements is empty");
            return;
        }

        // The runnable keeps a reference to the live set, not a copy, so a listener registered or
        // removed after posting but before the task runs is included or left out at delivery time.
        final CopyOnWriteArraySet<V2NIMChatroomQueueListener> listeners = listenersByClient.get(chatroomClientId);
        if (listeners == null) {
            BuilderUtil.logInt(chatroomClientId, "onChatroomQueueBatchOffered, listeners is null,chatroomClientId = ", TAG);
            return;
        }
        Logger2.debug(TAG, "onChatroomQueueBatchOffered, elements.size: " + elements.size());

        // The three batch posts each pass a different integer to BatchRunnable (3 here, 4 and 2
        // below), and the single-element posts pass 1 or 0 to ElementRunnable.
        TaskExecutor.execute(new BatchRunnable(listeners, elements, 3));
    }

    /**
     * A null element is logged and dropped before any listener lookup.
     */
    public static void postOffered(int chatroomClientId, V2NIMChatroomQueueElement element) {
        if (element == null) {
            Logger2.warn(TAG, "onChatroomQueueOffered, element is null");
            return;
        }

        final CopyOnWriteArraySet<V2NIMChatroomQueueListener> listeners = listenersByClient.get(chatroomClientId);
        if (listeners == null) {
            BuilderUtil.logInt(chatroomClientId, "onChatroomQueueOffered, listeners is null,chatroomClientId = ", TAG);
            return;
        }
        Logger2.debug(TAG, "onChatroomQueueOffered, element: " + element);

        TaskExecutor.execute(new ElementRunnable(listeners, element, 1));
    }

    public static void postPolled(int chatroomClientId, V2NIMChatroomQueueElement element) {
        if (element == null) {
            Logger2.warn(TAG, "onChatroomQueuePolled, element is null");
            return;
        }

        final CopyOnWriteArraySet<V2NIMChatroomQueueListener> listeners = listenersByClient.get(chatroomClientId);
        if (listeners == null) {
            BuilderUtil.logInt(chatroomClientId, "onChatroomQueuePolled, listeners is null,chatroomClientId = ", TAG);
            return;
        }
        Logger2.debug(TAG, "onChatroomQueuePolled, element: " + element);

        // Same path as postOffered except for the integer handed to ElementRunnable.
        TaskExecutor.execute(new ElementRunnable(listeners, element, 0));
    }

    public static void postBatchUpdated(int chatroomClientId, List<V2NIMChatroomQueueElement> elements) {
        if (CollectionUtils.isEmpty(elements)) {
            Logger2.warn(TAG, "onChatroomQueueBatchUpdated, elements is empty");
            return;
        }

        final CopyOnWriteArraySet<V2NIMChatroomQueueListener> listeners = listenersByClient.get(chatroomClientId);
        if (listeners == null) {
            BuilderUtil.logInt(chatroomClientId, "onChatroomQueueBatchUpdated, listeners is null,chatroomClientId = ", TAG);
            return;
        }
        Logger2.debug(TAG, "onChatroomQueueBatchUpdated, elements.size: " + elements.size());

        TaskExecutor.execute(new BatchRunnable(listeners, elements, 4));
    }

    /**
     * Has no payload to check, so the only reason it drops the event is a missing listener set for
     * the client.
     */
    public static void postDropped(int chatroomClientId) {
        final CopyOnWriteArraySet<V2NIMChatroomQueueListener> listeners = listenersByClient.get(chatroomClientId);
        if (listeners == null) {
            BuilderUtil.logInt(chatroomClientId, "onChatroomQueueDropped, listeners is null,chatroomClientId = ", TAG);
            return;
        }
        Logger2.debug(TAG, "onChatroomQueueDropped");
        TaskExecutor.execute(new DropRunnable(listeners, 1));
    }

    /**
     * The list is passed on as given, so a caller that changes it after posting may affect what
     * listeners see.
     */
    public static void postPartCleared(int chatroomClientId, List<V2NIMChatroomQueueElement> elements) {
        if (CollectionUtils.isEmpty(elements)) {
            Logger2.warn(TAG, "onChatroomQueuePartCleared, elements is empty");
            return;
        }

        final CopyOnWriteArraySet<V2NIMChatroomQueueListener> listeners = listenersByClient.get(chatroomClientId);
        if (listeners == null) {
            BuilderUtil.logInt(chatroomClientId, "onChatroomQueuePartCleared, listeners is null,chatroomClientId = ", TAG);
            return;
        }
        Logger2.debug(TAG, "onChatroomQueuePartCleared, elements.size: " + elements.size());

        TaskExecutor.execute(new BatchRunnable(listeners, elements, 2));
    }
}
