/*
 * The IM link over QUIC, for NetworkConfig: opens a QuicChannel to the address through the QUIC
 * connection factory, writes requests packed by the QUIC packet codec and hands every packet the
 * codec reads to BizManager. It tells the callback when the link is up, could not be opened or
 * broke (a link closed on purpose reports nothing), moves to a new network path when asked, and
 * answers the client's path probe with a heartbeat.
 */
package com.netease.nimlib.push.net;

import com.netease.nimlib.biz.BizManager;
import com.netease.nimlib.biz.request.BaseRequest;
import com.netease.nimlib.biz.request.RequestDispatcher.PendingRequest;
import com.netease.nimlib.biz.response.ResponseParser.RawResponse;
import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.net.channel.core.Channel;
import com.netease.nimlib.net.quic.ConnectionEventListener;
import com.netease.nimlib.net.quic.QuicChannel;
import com.netease.nimlib.net.quic.QuicConnectionFactory;
import com.netease.nimlib.net.quic.QuicPacketCodec;
import com.netease.nimlib.net.transport.core.TransportHandler;
import com.netease.nimlib.push.net.lbs.LinkAddress;
import com.netease.nimlib.push.packet.pack.PushPacket;
import com.netease.nimlib.report.QuicPathReporter;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicLong;

class QuicLink implements TransportHandler, ConnectionEventListener {

    private static final AtomicLong sessions = new AtomicLong();

    final LinkAddress address;
    private final NetworkConfig.Callback callback;
    private final QuicConnectionFactory factory = new QuicConnectionFactory();
    private final QuicPacketCodec codec = new QuicPacketCodec();
    private ByteBuffer received = ByteBuffer.allocate(16 * 1024);
    private volatile QuicChannel channel;
    private volatile boolean active;
    private volatile boolean closed;
    private volatile boolean reported;
    private volatile Throwable cause;

    QuicLink(LinkAddress address, NetworkConfig.Callback callback) {
        this.address = address;
        this.callback = callback;
    }

    void start() {
        factory.setHandler(this).setSessionId(sessions.incrementAndGet()).createConnection(address, this);
    }

    boolean isActive() {
        return active && !closed;
    }

    boolean send(BaseRequest request) {
        QuicChannel ch = channel;
        if (!isActive() || ch == null) {
            return false;
        }
        ch.write(codec.pack(new PendingRequest(request)).getBuffer());
        return true;
    }

    /**
     * Asks the client to move the connection to the new network; false when it cannot, so the
     * caller breaks the link instead.
     */
    boolean migrate() {
        QuicChannel ch = channel;
        if (!isActive() || ch == null) {
            return false;
        }
        int connId = ch.getConnectionId();
        QuicPathReporter reporter = QuicPathReporter.getInstance();
        QuicPathReporter.MigrationContext migration = reporter.beginMigration(ch.getReportContext(connId));
        int code = ch.getConnection().notifyNetworkChanged(connId);
        reporter.reportMigrationDispatch(migration, "QUIC", true, code >= 0, code >= 0 ? "network_changed" : "native_rejected", code);
        return code >= 0;
    }

    /**
     * onPurpose: closed by the SDK, which hears nothing back; else the link counts as broken.
     */
    void close(boolean onPurpose) {
        closed |= onPurpose;
        QuicChannel ch = channel;
        if (ch != null && ch.isActive()) {
            ch.close();
        }
        if (onPurpose) {
            factory.close();
            BizManager.getInstance().onLinkClosed();
        }
    }

    @Override
    public void channelActive(Channel ch) {
        channel = (QuicChannel) ch;
        if (closed) {
            ch.close();
            return;
        }
        active = true;
        callback.onConnected(address);
    }

    @Override
    public void channelInactive(Channel ch) {
        boolean wasActive = active;
        active = false;
        if (wasActive && !closed) {
            Logger2.warn("QuicLink", "link " + address + " closed: " + cause);
            callback.onClosed(address, cause);
        }
        factory.close();
        if (!closed) {
            // a link closed on purpose has failed its requests already
            BizManager.getInstance().onLinkClosed();
        }
    }

    /**
     * The sink hands each read ready to be read; it is added to what is kept of a frame not yet
     * whole, and every whole packet goes to BizManager.
     */
    @Override
    public void channelRead(Channel ch, Object msg) {
        ByteBuffer data = (ByteBuffer) msg;
        if (received.remaining() < data.remaining()) {
            ByteBuffer bigger = ByteBuffer.allocate(Math.max(received.capacity() * 2, received.position() + data.remaining()));
            received.flip();
            bigger.put(received);
            received = bigger;
        }
        received.put(data);
        received.flip();
        try {
            RawResponse raw;
            while ((raw = codec.unpack(received)) != null) {
                BizManager.getInstance().onReceive(raw);
            }
        } catch (RuntimeException e) {
            codec.onDecodeException(received, -1, -1, String.valueOf(e));
            received.clear();
            codec.reset();
            throw e;
        }
        received.compact();
    }

    @Override
    public void channelReadComplete(Channel ch) {
    }

    /**
     * Before the link is up this is the failed connect; after, the cause of the close to come.
     */
    @Override
    public void exceptionCaught(Channel ch, Throwable t) {
        cause = t;
        if (!active && !reported && !closed) {
            reported = true;
            Logger2.warn("QuicLink", "connect " + address + " failed: " + t);
            factory.close();
            callback.onConnectFailed(address, t);
        }
    }

    @Override
    public void onOpenEvent(int quicConnId) {
        Logger2.d("QuicLink", "open " + address + " conn " + quicConnId);
    }

    /**
     * The client probes a new path: a heartbeat gives it traffic to validate the path with.
     */
    @Override
    public void onConnectionEvent(QuicChannel connector, int quicConnId) {
        if (BizManager.getInstance().send(new HeartbeatRequest())) {
            QuicPathReporter.getInstance().reportProbeDispatched(connector.getReportContext(quicConnId));
        }
    }

    /**
     * The link heartbeat (service 1, command 2), no body.
     */
    static class HeartbeatRequest extends BaseRequest {
        @Override
        public byte getServiceId() {
            return 1;
        }

        @Override
        public byte getCommandId() {
            return 2;
        }

        @Override
        public PushPacket packRequest() {
            return null;
        }
    }
}
