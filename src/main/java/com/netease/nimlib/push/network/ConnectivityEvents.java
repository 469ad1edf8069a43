/*
 * What the connectivity watcher reports.
 */
package com.netease.nimlib.push.network;

public final class ConnectivityEvents {

    private ConnectivityEvents() {
    }

    /**
     * The watcher sends one of these only when availability flips, so the same event never comes
     * twice running.
     */
    public enum Event {
        NETWORK_AVAILABLE,
        NETWORK_UNAVAILABLE
    }

    public interface Listener {
        void onNetworkEvent(Event event);
    }
}
