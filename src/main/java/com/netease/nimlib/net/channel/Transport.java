/*
 * What a channel writes through: the connection under it.
 */
package com.netease.nimlib.net.channel;

import com.netease.nimlib.net.transport.core.TransportFuture;

import java.nio.ByteBuffer;

public interface Transport {

    boolean isConnected();

    /**
     * Writes the buffer's remaining bytes and completes promise once they are handed on.
     */
    void writeAndFlush(ByteBuffer byteBuffer, TransportFuture promise);
}
