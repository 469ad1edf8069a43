/*
 * Tells the V2 signalling listeners what happened: online events, offline events, events synced
 * from the account's other clients, and the channels synced at login.
 */
package com.netease.nimlib.v2.signalling.observer;

import com.netease.nimlib.sdk.avsignalling.model.ChannelFullInfo;
import com.netease.nimlib.sdk.v2.avsignalling.model.V2NIMSignallingEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class V2SignallingNotifier {

    /**
     * Iterated as a snapshot; adding or removing listeners during a notify leaves the current
     * round unchanged. Duplicates are kept and called once per add.
     */
    private static final List<Listener> listeners = new CopyOnWriteArrayList<>();

    private V2SignallingNotifier() {
    }

    public static void addListener(Listener listener) {
        listeners.add(listener);
    }

    public static void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Each listener is called in order on the caller's thread; an exception from one stops
     * delivery to the rest.
     */
    public static void notifyOnlineEvent(V2NIMSignallingEvent event) {
        for (Listener listener : listeners) {
            listener.onOnlineEvent(event);
        }
    }

    /**
     * The same list instance goes to every listener, uncopied.
     */
    public static void notifyOfflineEvents(List<V2NIMSignallingEvent> events) {
        for (Listener listener : listeners) {
            listener.onOfflineEvents(events);
        }
    }

    public static void notifyMultiClientEvent(V2NIMSignallingEvent event) {
        for (Listener listener : listeners) {
            listener.onMultiClientEvent(event);
        }
    }

    /**
     * The login channel list reaches listeners through onSyncRoomInfoList.
     */
    public static void notifySyncChannels(List<ChannelFullInfo> channels) {
        for (Listener listener : listeners) {
            listener.onSyncRoomInfoList(channels);
        }
    }

    /**
     * Every method has an empty default, so an implementation overrides only the events it handles
     * and ignores the others.
     */
    public interface Listener {

        default void onOnlineEvent(V2NIMSignallingEvent event) {
        }

        default void onOfflineEvents(List<V2NIMSignallingEvent> events) {
        }

        default void onMultiClientEvent(V2NIMSignallingEvent event) {
        }

        default void onSyncRoomInfoList(List<ChannelFullInfo> channels) {
        }
    }
}
