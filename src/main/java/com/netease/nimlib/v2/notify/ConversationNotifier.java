/*
 * Keeps one static, process-wide list of conversation listeners and calls each of them directly,
 * on the caller's thread and in the order they were added, when a conversation is created or a
 * batch changes. notifyUpdate and notifyUpdated lead to the same delivery as notifyChanged.
 */
package com.netease.nimlib.v2.notify;

import com.netease.nimlib.v2.conversation.model.ConversationUpdate;
import com.netease.nimlib.v2.conversation.model.V2ConversationImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the V2 conversation listeners of conversations created and changed.
 */
public final class ConversationNotifier {

    /**
     * Iteration reads a snapshot, so a listener added or removed during a notify affects only
     * later rounds; a listener added twice is called twice.
     */
    private static final List<Listener> listeners = new CopyOnWriteArrayList<>();

    private ConversationNotifier() {
    }

    public static void addListener(Listener listener) {
        listeners.add(listener);
    }

    public static void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public static void notifyCreated(ConversationUpdate conversation) {
        for (Listener listener : listeners) {
            listener.onConversationCreated(conversation);
        }
    }

    public static void notifyChanged(List<? extends V2ConversationImpl> conversations) {
        // Every listener gets the same read-only copy, so none can change it for the others; a
        // null list throws here before any listener runs.
        List<V2ConversationImpl> changed = Collections.unmodifiableList(new ArrayList<>(conversations));
        for (Listener listener : listeners) {
            listener.onConversationChanged(changed);
        }
    }

    public static void notifyUpdate(List<? extends V2ConversationImpl> conversations) {
        notifyChanged(conversations);
    }

    public static void notifyUpdated(List<? extends V2ConversationImpl> conversations) {
        notifyChanged(conversations);
    }

    public interface Listener {

        default void onConversationCreated(V2ConversationImpl conversation) {
        }

        default void onConversationChanged(List<V2ConversationImpl> conversations) {
        }
    }
}
