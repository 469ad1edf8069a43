package com.netease.nimlib.net.quic;

import com.netease.nimlib.net.channel.EventLoop;
import com.netease.nimlib.net.transport.TransportPool;

/**
 * The QUIC connections of one factory share one event loop, made on first use.
 */
public class ConnectionPool implements TransportPool {

    private EventLoop eventLoop;

    @Override
    public synchronized EventLoop next() {
        if (eventLoop == null) {
            eventLoop = new EventLoop("NimQuic-loop");
        }
        return eventLoop;
    }

    @Override
    public synchronized void shutdown() {
        if (eventLoop != null) {
            eventLoop.shutdown();
            eventLoop = null;
        }
    }
}
