package com.netease.nimlib;

/**
 * The link's client settings: the heartbeat period the link keeps with the server.
 */
public final class ClientConfig {

    private static final ClientConfig INSTANCE = new ClientConfig();

    private final long heartBeatMs = 30_000L;

    private ClientConfig() {
    }

    public static ClientConfig getInstance() {
        return INSTANCE;
    }

    public long getHeartBeatMs() {
        return heartBeatMs;
    }
}
