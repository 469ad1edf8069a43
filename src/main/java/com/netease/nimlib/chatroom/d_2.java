package com.netease.nimlib.chatroom;

import com.netease.nimlib.push.network.ConnectivityEvents;

/**
 * A chat room's watcher of connectivity (CallbackDispatcher kind 22); an implementation takes each
 * event, and c hands it on.
 */
public interface d_2 {
    void onNetworkEvent(ConnectivityEvents.Event event);

    static void c(d_2 owner, ConnectivityEvents.Event event) {
        owner.onNetworkEvent(event);
    }
}
