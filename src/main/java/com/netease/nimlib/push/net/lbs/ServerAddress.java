package com.netease.nimlib.push.net.lbs;

/**
 * A server address of the link, by the kind of link it is for.
 */
public final class ServerAddress {

    private ServerAddress() {
    }

    public enum LinkType {
        TCP,
        TLS,
        WEBSOCKET,
        QUIC
    }
}
