package com.netease.nimlib.net.transport;

import java.net.SocketAddress;

/**
 * A connection a channel runs over: connected to one remote address, released when done.
 */
public interface Transport extends com.netease.nimlib.net.channel.Transport {

    /**
     * @return false when this transport cannot start the connect (already used or refused)
     */
    boolean connect(SocketAddress socketAddress) throws Exception;

    void release() throws Exception;
}
