/*
 * Tells the signalling observers what happened: online events, offline events after login, invite
 * acks synced from the account's other clients, and the channels synced at login.
 */
package com.netease.nimlib.avsignalling.observer;

import com.netease.nimlib.sdk.avsignalling.event.ChannelCommonEvent;
import com.netease.nimlib.sdk.avsignalling.event.InviteAckEvent;
import com.netease.nimlib.sdk.avsignalling.event.SyncChannelListEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SignallingObserverNotifier {

    /**
     * Copy-on-write: each notify loop iterates a snapshot, so an observer may register or
     * unregister from inside a callback without a ConcurrentModificationException.
     */
    private static final List<Observer> observers = new CopyOnWriteArrayList<>();

    private SignallingObserverNotifier() {
    }

    /**
     * Registering the same observer twice makes it called twice per event; remove drops only one
     * registration.
     */
    public static void observe(Observer observer, boolean register) {
        if (register) {
            observers.add(observer);
        } else {
            observers.remove(observer);
        }
    }

    public static void notifyOnlineEvent(ChannelCommonEvent event) {
        // Observers run in registration order on the caller's thread; one that throws stops those
        // after it.
        for (Observer observer : observers) {
            observer.onOnlineEvent(event);
        }
    }

    public static void notifyOfflineEvents(ArrayList<ChannelCommonEvent> events) {
        for (Observer observer : observers) {
            // Every observer gets the same list instance.
            observer.onOfflineEvents(events);
        }
    }

    public static void notifyMultiClientInviteAck(InviteAckEvent event) {
        for (Observer observer : observers) {
            observer.onMultiClientInviteAck(event);
        }
    }

    public static void notifySyncChannels(ArrayList<SyncChannelListEvent> events) {
        for (Observer observer : observers) {
            observer.onSyncChannels(events);
        }
    }

    /**
     * Every method has an empty default, so an observer overrides only the events it needs.
     */
    public interface Observer {

        default void onOnlineEvent(ChannelCommonEvent event) {
        }

        default void onOfflineEvents(List<ChannelCommonEvent> events) {
        }

        default void onMultiClientInviteAck(InviteAckEvent event) {
        }

        default void onSyncChannels(List<SyncChannelListEvent> events) {
        }
    }
}
