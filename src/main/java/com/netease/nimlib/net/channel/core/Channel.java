/*
 * One link to a server: it is connected with its options, writes through its pipeline and
 * transport, and tells its pipeline what happens to it.
 */
package com.netease.nimlib.net.channel.core;

import android.util.SparseArray;

import com.netease.nimlib.net.channel.EventLoop;
import com.netease.nimlib.net.channel.Transport;

import java.nio.channels.SelectionKey;

public interface Channel {

    void connect(SparseArray<Object> options, long timePoint) throws Exception;

    ChannelPipeline pipeline();

    ChannelFuture write(Object attachment);

    /**
     * Closes the transport; called by the pipeline on the event loop.
     */
    void doClose(ChannelFuture future);

    void beginRead();

    void close();

    EventLoop eventLoop();

    /**
     * The selector key of a socket channel; null for a channel that is not selected on.
     */
    SelectionKey selectionKey();

    Transport transport();

    boolean isActive();
}
