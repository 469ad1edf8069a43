package com.netease.nimlib.net.quic;

public interface ConnectionEventListener {
    /**
     * Empty by default, so implementers only need to handle close.
     */
    default void onConnectionEvent(QuicConnector connector, int quicConnId) {}
    void onCloseEvent(int quicConnId);
}
