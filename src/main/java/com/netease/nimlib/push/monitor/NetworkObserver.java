/*
 * Changes of the device's network.
 */
package com.netease.nimlib.push.monitor;

public final class NetworkObserver {

    private NetworkObserver() {
    }

    /**
     * NETWORK_CHANGE means still connected, but the network type name differs from the last one
     * seen.
     */
    public enum NetworkEvent {
        NETWORK_AVAILABLE,
        NETWORK_UNAVAILABLE,
        NETWORK_CHANGE
    }
}
