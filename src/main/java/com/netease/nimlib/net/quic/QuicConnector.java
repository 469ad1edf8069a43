/*
 * Opens one QUIC link: makes its channel on one of the pool's event loops, then connects it
 * there (the client set up with the options, the transport connected to the address).
 */
package com.netease.nimlib.net.quic;

import android.util.SparseArray;

import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.net.channel.core.Channel;
import com.netease.nimlib.net.transport.TransportPool;
import com.netease.nimlib.net.transport.core.TransportException;
import com.netease.nimlib.net.transport.core.TransportFuture;
import com.netease.nimlib.net.transport.core.TransportHandler;
import com.netease.nimlib.push.net.lbs.LinkAddress;
import com.netease.nimlib.quic.SecurityConfigResolver;
import com.netease.nimlib.quic.SessionResumeCache;

public class QuicConnector {

    private final TransportPool pool;
    private final ConnectionEventListener listener;
    private final LinkAddress linkAddress;
    private final SecurityConfigResolver resolver;
    private final SessionResumeCache cache;
    /**
     * Null until prepare; open uses it, so prepare must come first.
     */
    private QuicChannel channel;

    public QuicConnector(TransportPool pool, ConnectionEventListener listener, LinkAddress linkAddress, SecurityConfigResolver resolver, SessionResumeCache cache) {
        this.pool = pool;
        this.listener = listener;
        this.linkAddress = linkAddress;
        this.resolver = resolver;
        this.cache = cache;
    }

    /**
     * Takes one event loop from the pool and builds the channel on it; each call replaces the
     * channel the next open uses.
     */
    public QuicConnector prepare() {
        channel = new QuicChannel(pool.next(), listener, linkAddress, resolver, cache);
        return this;
    }

    /**
     * The future completes with the channel once it is active, and fails when the connect throws,
     * the channel reports an exception or closes first. The handler hears every channel event.
     */
    public TransportFuture open(final LinkAddress address, SparseArray<Object> options, final TransportHandler handler, final long sessionId) {
        final TransportFuture future = new TransportFuture();
        final QuicChannel ch = channel;
        final SparseArray<Object> opts;
        // Copied under the options object's own lock, so later changes by other holders of that
        // lock do not reach this connect.
        synchronized (options) {
            opts = options.clone();
        }
        // Set before the connect task is queued, so the first events of the connect reach this
        // wrapper. Each event goes to the caller's handler first, then settles the future: active
        // completes it with the channel, inactive or an exception fails it.
        ch.pipeline().setHandler(new TransportHandler() {
            @Override
            public void channelActive(Channel channel) {
                if (handler != null) {
                    handler.channelActive(channel);
                }
                future.complete(channel);
            }

            @Override
            public void channelInactive(Channel channel) {
                if (handler != null) {
                    handler.channelInactive(channel);
                }
                future.fail(new TransportException("closed before active"));
            }

            @Override
            public void channelRead(Channel channel, Object msg) {
                if (handler != null) {
                    handler.channelRead(channel, msg);
                }
            }

            @Override
            public void channelReadComplete(Channel channel) {
                if (handler != null) {
                    handler.channelReadComplete(channel);
                }
            }

            @Override
            public void exceptionCaught(Channel channel, Throwable cause) {
                if (handler != null) {
                    handler.exceptionCaught(channel, cause);
                }
                future.fail(cause);
            }
        });
        // Connects on the channel's loop: the channel is set up with the copied options and the
        // address's connect timeout, then its connection is told to connect to the socket address.
        ch.executeOnEventLoop(() -> {
            try {
                Logger2.d("QuicConnector", "open " + LinkAddress.toLogString(address) + ", session " + sessionId);
                ch.connect(opts, address.getConnectTimeout());
                if (!ch.getConnection().connect(address.getSocketAddress())) {
                    // A false from the connection's connect is turned into a thrown error so it
                    // takes the same path as any other failure.
                    throw new QuicChannelException(LinkAddress.LinkProtocol.QUIC, "connect refused by client");
                }
            } catch (Throwable t) {
                // Any failure is reported through the pipeline, which fails the future through the
                // wrapper above, and then the channel is closed.
                ch.pipeline().fireExceptionCaught(t);
                ch.close();
            }
        });
        // A failed connect reaches the caller only through this future.
        return future;
    }
}
