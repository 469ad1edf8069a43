package com.netease.nimlib.net.transport;

import com.netease.nimlib.net.channel.EventLoop;

/**
 * The event loops the connections of one factory run on.
 */
public interface TransportPool {

    EventLoop next();

    void shutdown();
}
