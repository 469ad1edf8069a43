/*
 * Wraps one native QUIC client connection as a Transport, keeping a small state machine and the
 * connection id under the object's lock. connectTo checks the address and security config, moves
 * NEW to CONNECTING, asks the client for an id and records it while staying CONNECTING; activate
 * then moves to ACTIVE with that same id. Writes, network-change notices and reporter tokens reach
 * the client only for the current id, and network-change notices and reporter tokens also need the
 * id passed in to match. close marks the state CLOSED before closing the id and cleaning up the
 * client.
 */
package com.netease.nimlib.net.quic;

import android.util.SparseArray;

import com.netease.nimlib.abtest.ABTestConfigHelper;
import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.net.transport.Transport;
import com.netease.nimlib.net.transport.core.TransportFuture;
import com.netease.nimlib.push.net.lbs.LinkAddress;
import com.netease.nimlib.quic.QuicClient;
import com.netease.nimlib.quic.QuicConnectParam;
import com.netease.nimlib.quic.QuicSink;
import com.netease.nimlib.quic.SecurityConfig;
import com.netease.nimlib.quic.SecurityConfigResolver;
import com.netease.nimlib.quic.SessionResumeCache;
import com.netease.nimlib.report.QuicPathReporter;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;

/**
 * Transport over one QUIC connection. State moves forward, NEW to CONNECTING to ACTIVE, except that
 * a client connect call that throws returns CONNECTING to NEW, while CLOSED can be reached from any
 * state. Connection ids are positive, and -1 means none.
 */
public class QuicConnection implements Transport {
    private final QuicChannel connector;
    private final QuicClient client;
    private volatile int connectionId = -1;
    private final QuicSink sink;
    private final LinkAddress linkType;
    private final SecurityConfigResolver resolver;
    /**
     * Supplies the resume info that is put into each connect parameter.
     */
    private final SessionResumeCache configProvider;
    private volatile ConnectionState state = ConnectionState.NEW;


    public enum ConnectionState {
        NEW,
        CONNECTING,
        ACTIVE,
        CLOSED
    }

    public QuicConnection(QuicChannel connector, QuicSink sink, QuicClient providedClient, LinkAddress linkType, SecurityConfigResolver securityConfigResolver, SessionResumeCache configProvider) {
        this.connector = connector;
        this.client = providedClient;
        this.sink = sink;
        this.linkType = linkType;
        this.resolver = securityConfigResolver;
        this.configProvider = configProvider;
    }

    /**
     * The check and the change happen under one lock, so of two concurrent connect calls only one
     * leaves NEW and the other gets false.
     */
    private synchronized boolean tryStartConnecting() {
        if (this.state != ConnectionState.NEW) {
            return false;
        }
        this.state = ConnectionState.CONNECTING;
        return true;
    }

    /**
     * Only undoes a start that never recorded an id, so a reset cannot discard an id that
     * tryMarkConnected already stored.
     */
    private synchronized void resetConnecting() {
        if (this.state == ConnectionState.CONNECTING && this.connectionId <= 0) {
            this.state = ConnectionState.NEW;
        }
    }

    /**
     * Needs CONNECTING, a positive id, and the same id as any already recorded; for example, after
     * connectTo stored 7, activate(7) gives ACTIVE while activate(8) returns false and changes
     * nothing.
     */
    public synchronized boolean activate(int connectionId) {
        if (this.state != ConnectionState.CONNECTING || connectionId <= 0 || (this.connectionId > 0 && this.connectionId != connectionId)) {
            return false;
        }

        this.connectionId = connectionId;
        this.state = ConnectionState.ACTIVE;
        return true;
    }

    @Override
    public boolean isConnected() {
        return isActive();
    }

    /**
     * The id is taken and cleared under the lock, so a concurrent write or notify sees no id,
     * while the slower client calls run outside the lock.
     */
    public void close() throws IOException {
        int connId;

        synchronized (this) {
            connId = this.connectionId;
            this.connectionId = -1;
            this.state = ConnectionState.CLOSED;
        }

        // cleanUp sits in finally, so the client is cleaned up even when closing the id throws.
        try {
            if (connId <= 0) {
                Logger2.e("NimQuic", "close when quicConnId: " + connId);
            } else {
                this.client.close(connId);
            }
        } finally {
            this.client.cleanUp();
        }
    }

    @Override
    public void release() throws Exception {
    }

    public synchronized int getConnectionId() { return this.connectionId; }

    // 连接中收到无效的连接ID时直接关闭
    private synchronized boolean tryMarkConnected(int connectionId) {
        // Unlike activate, an invalid id here ends the connection for good; for example, a client
        // connect that returns 0 moves the state to CLOSED and connectTo returns false.
        if (this.state != ConnectionState.CONNECTING) {
            return false;
        }
        if (connectionId <= 0 || (this.connectionId > 0 && this.connectionId != connectionId)) {
            this.state = ConnectionState.CLOSED;
            this.connectionId = -1;
            return false;
        }

        this.connectionId = connectionId;
        return true;
    }

    /**
     * A second call after the first has left NEW returns false instead of throwing, and no client
     * connect is made.
     */
    public boolean connectTo(SocketAddress socketAddress) throws Exception {
        if (!(socketAddress instanceof InetSocketAddress)) {
            throw new QuicChannelException(LinkAddress.LinkProtocol.QUIC, "doConnect requires InetSocketAddress");
        }
        InetSocketAddress remote = (InetSocketAddress) socketAddress;
        if (remote.isUnresolved()) {
            throw new QuicChannelException(LinkAddress.LinkProtocol.QUIC, "doConnect unresolved remote address");
        }

        SecurityConfig securityConfig = this.resolver.resolve(this.linkType);
        // A config that asks for a trust source which is not available fails the same way as
        // having no config, and both are reported before the exception.
        if (securityConfig == null || (securityConfig.usesTrustSource() && !securityConfig.isTrustSourceAvailable())) {
            QuicPathReporter.getInstance().reportSecurityFailure(securityConfig, securityConfig == null ? "missing_security_config" : "missing_trust_source");
            throw new QuicChannelException(LinkAddress.LinkProtocol.QUIC, "missing QUIC security configuration");
        }
        // Everything that can throw runs before the state leaves NEW, or returns the state to NEW,
        // so a failed call can be retried.
        QuicConnectParam connectParam = new QuicConnectParam(remote.getAddress().getHostAddress(), remote.getPort(), securityConfig, this.configProvider.getResumeInfo());
        // The connect parameter is built first because building it can throw, and the state must
        // still be NEW if it does.
        if (!this.tryStartConnecting()) {
            return false;
        }

        int connId;
        try {
            connId = this.client.connect(connectParam);
        } catch (Exception e) {
            // The state goes back to NEW before rethrowing, so the same object can try to connect
            // again.
            this.resetConnecting();
            throw e;
        }
        boolean connected = this.tryMarkConnected(connId);

        if (!connected) {
            // If close ran while client.connect was in progress, the state is CLOSED, marking
            // fails, and the new id from the client is closed here so it does not stay open.
            if (connId > 0) { // 兜底处理
                this.client.close(connId);
            }
            return false;
        }
        return true;
    }

    //quic有网络变化时通知quic底层
    public synchronized int notifyNetworkChanged(int connectionId) {
        // Returns -1 when the connection is not active or the id passed in is not the current one;
        // otherwise the client's result is returned as it is.
        if (!this.isActive() || !this.hasConnectionId(connectionId)) {
            return -1;
        }
        return this.client.notifyNetworkChanged(connectionId);
    }

    @Override
    public boolean connect(SocketAddress socketAddress) throws Exception {
        return this.connectTo(socketAddress);
    }

    public void initialize(SparseArray<Object> options, long timeoutMillis) throws Exception {
        // The options argument is not read; the client gets the sink, the timeout, three values
        // from ABTestConfigHelper and the constant 1.
        this.client.initialize(this.sink, timeoutMillis, ABTestConfigHelper.getLinkNextAndroidQuicIdleTimeout(), ABTestConfigHelper.getLinkNextAndroidQuicCongestionMode(), ABTestConfigHelper.getLinkNextAndroidQuicMinRedundantPackets(), 1);
    }

    public synchronized boolean hasConnectionId(int connectionId) {
        // True while CONNECTING or ACTIVE, so an id stored by connectTo already counts before
        // activate runs.
        return this.state != ConnectionState.NEW && this.state != ConnectionState.CLOSED && connectionId > 0 && this.connectionId == connectionId;
    }

    public synchronized boolean isActive() {
        return this.state == ConnectionState.ACTIVE && this.connectionId > 0;
    }

    @Override
    public void writeAndFlush(ByteBuffer byteBuffer, final TransportFuture promise) {
        // Without an id the write is dropped and the promise fails.
        int connId = this.connectionId;
        if (connId <= 0) {
            Logger2.e("NimQuic", "writeAndFlush when quicConnId: " + connId);
            promise.fail(new IOException("writeAndFlush when quicConnId: " + connId));
            return;
        }
        // All remaining bytes are copied out, which moves the buffer position to its limit; an
        // empty buffer sends nothing but still completes the promise.
        int remaining = byteBuffer.remaining();
        if (remaining > 0) {
            byte[] out = new byte[remaining];
            byteBuffer.get(out); // 先确保读完整
            this.client.send(connId, out);
        }
        // The promise completes once send returns, without any acknowledgement from the peer.
        promise.complete(null);
    }

    public QuicPathReporter.ConnectionContext getReporterToken(int connectionId) {
        // Returns null for an id that is not the current one or when the state is NEW or CLOSED.
        if (!this.hasConnectionId(connectionId)) {
            return null;
        }
        return this.client.getReporterConnectionToken(connectionId);
    }
}
