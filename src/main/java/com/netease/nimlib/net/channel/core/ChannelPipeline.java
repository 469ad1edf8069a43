/*
 * A channel's events and operations, all on its event loop: writes go to the channel's
 * transport, close to the channel, and what happens to the channel (active, read, inactive,
 * exception) to the transport handler set on it.
 */
package com.netease.nimlib.net.channel.core;

import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.net.channel.EventLoop;
import com.netease.nimlib.net.channel.util.EventLoopUtils;
import com.netease.nimlib.net.transport.core.TransportFuture;
import com.netease.nimlib.net.transport.core.TransportHandler;

import java.nio.ByteBuffer;

public class ChannelPipeline {

    private final Channel channel;
    private final EventLoop eventLoop;
    /**
     * Volatile and read once into a local by each fire method, so a handler swapped mid-call is
     * not half seen; with no handler, events other than exceptions are dropped.
     */
    private volatile TransportHandler handler;

    public ChannelPipeline(Channel channel, EventLoop eventLoop) {
        this.channel = channel;
        this.eventLoop = eventLoop;
    }

    public void setHandler(TransportHandler handler) {
        this.handler = handler;
    }

    public EventLoop eventLoop() {
        return eventLoop;
    }

    /**
     * Writes a ByteBuffer through the channel's transport; fails when the channel is not active.
     */
    public ChannelFuture write(final Object msg) {
        // Made before the loop runs the task and returned at once; when write is called on the
        // loop thread, EventLoopUtils runs the task inline, so the future may already be done on
        // return.
        final ChannelFuture future = new ChannelFuture(channel);
        EventLoopUtils.execute(eventLoop, () -> {
            // Anything but a ByteBuffer fails the same way as an inactive channel, without
            // reaching the transport.
            if (!(msg instanceof ByteBuffer) || !channel.isActive()) {
                future.setFailure(new ChannelException("write " + msg + " on inactive channel", null));
                return;
            }
            try {
                // The transport's promise is bridged to the channel future: each override runs
                // TransportFuture's own handling first, then passes the same result or cause on.
                channel.transport().writeAndFlush((ByteBuffer) msg, new TransportFuture() {
                    @Override
                    public void complete(Object result) {
                        super.complete(result);
                        future.setSuccess(result);
                    }

                    @Override
                    public void fail(Throwable cause) {
                        super.fail(cause);
                        future.setFailure(cause);
                    }
                });
            } catch (Throwable t) {
                // A throwing writeAndFlush both fails this future and is reported to the handler;
                // a failure reported through the promise is not passed to fireExceptionCaught.
                future.setFailure(t);
                fireExceptionCaught(t);
            }
        });
        return future;
    }

    public ChannelFuture close() {
        final ChannelFuture future = new ChannelFuture(channel);
        // Closing is the channel's job; the pipeline only moves the call onto the loop and hands
        // over the future for doClose to complete.
        EventLoopUtils.execute(eventLoop, () -> channel.doClose(future));
        return future;
    }

    public void fireChannelActive() {
        TransportHandler h = handler;
        if (h != null) {
            h.channelActive(channel);
        }
    }

    public void fireChannelInactive() {
        TransportHandler h = handler;
        if (h != null) {
            h.channelInactive(channel);
        }
    }

    public void fireChannelRead(Object msg) {
        TransportHandler h = handler;
        if (h != null) {
            h.channelRead(channel, msg);
        }
    }

    public void fireChannelReadComplete() {
        TransportHandler h = handler;
        if (h != null) {
            h.channelReadComplete(channel);
        }
    }

    public void fireExceptionCaught(Throwable cause) {
        TransportHandler h = handler;
        if (h != null) {
            h.exceptionCaught(channel, cause);
        } else {
            Logger2.e("ChannelPipeline", "exception with no handler", cause);
        }
    }
}
