package com.netease.nimlib.net.transport.core;

import com.netease.nimlib.net.channel.core.Channel;

/**
 * Hears what happens to a channel, on its event loop.
 */
public interface TransportHandler {

    void channelActive(Channel channel);

    void channelInactive(Channel channel);

    void channelRead(Channel channel, Object msg);

    void channelReadComplete(Channel channel);

    void exceptionCaught(Channel channel, Throwable cause);
}
