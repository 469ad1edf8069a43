package com.netease.nimlib.net.quic;

public interface ConnectionEventListener {
    /**
     * Empty by default, so implementers only need to handle open.
     */
    default void onConnectionEvent(QuicChannel connector, int quicConnId) {}
    void onOpenEvent(int quicConnId);
}
