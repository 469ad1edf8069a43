/*
 * Tells the V2 topic listeners that topics were added, updated or removed (here or on another
 * client).
 */
package com.netease.nimlib.v2.notify;

import com.netease.nimlib.sdk.v2.topic.V2NIMTopic;
import com.netease.nimlib.sdk.v2.topic.V2NIMTopicRefer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class TopicNotifier {

    /**
     * Copy-on-write, so a listener that adds or removes listeners inside a callback changes only
     * later notifications. A duplicate add means two calls per event.
     */
    private static final List<Listener> listeners = new CopyOnWriteArrayList<>();

    private TopicNotifier() {
    }

    public static void addListener(Listener listener) {
        listeners.add(listener);
    }

    public static void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Listeners run synchronously with no catch, so an exception thrown by one skips every
     * listener after it.
     */
    public static void notifyTopicAdded(V2NIMTopic topic) {
        for (Listener listener : listeners) {
            listener.onTopicAdded(topic);
        }
    }

    public static void notifyTopicUpdated(V2NIMTopic topic) {
        for (Listener listener : listeners) {
            listener.onTopicUpdated(topic);
        }
    }

    /**
     * The caller's list is passed through uncopied and shared by all listeners, so a change made
     * by one is seen by the next.
     */
    public static void notifyTopicsRemoved(List<? extends V2NIMTopicRefer> topics) {
        for (Listener listener : listeners) {
            listener.onTopicsRemoved(topics);
        }
    }

    public interface Listener {

        void onTopicAdded(V2NIMTopic topic);

        void onTopicUpdated(V2NIMTopic topic);

        void onTopicsRemoved(List<? extends V2NIMTopicRefer> topics);
    }
}
