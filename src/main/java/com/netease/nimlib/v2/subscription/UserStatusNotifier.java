/*
 * Tells the V2 subscription listeners that users' statuses changed.
 */
package com.netease.nimlib.v2.subscription;

import com.netease.nimlib.sdk.v2.subscription.model.V2NIMUserStatus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class UserStatusNotifier {

    /**
     * Snapshot iteration: listeners added or removed during a notify affect only the next one.
     */
    private static final List<Listener> listeners = new CopyOnWriteArrayList<>();

    private UserStatusNotifier() {
    }

    public static void addListener(Listener listener) {
        listeners.add(listener);
    }

    public static void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * The statuses list is handed to each listener uncopied, in order, on the caller's thread; a
     * throwing listener stops the rest.
     */
    public static void notifyUserStatusChanged(List<V2NIMUserStatus> statuses) {
        for (Listener listener : listeners) {
            listener.onUserStatusChanged(statuses);
        }
    }

    public interface Listener {

        void onUserStatusChanged(List<V2NIMUserStatus> statuses);
    }
}
