// Stands in for the SDK's native QUIC client library (a JNI wrapper over a native QUIC stack that
// has no build for this JVM). Each connection is carried over a loopback TCP socket to the
// stand-in QUIC endpoint (stubs/imserver/QuicEndpoint), in messages of a type byte, a 4-byte
// length and a payload: the handshake (TLS server name and session ticket out; the server's
// certificate chain, whether the ticket resumed, a new ticket and a key for path changes back),
// then the one stream's bytes. The chain is checked with the SDK's QuicCertificateVerifier when
// the config asks for peer verification. A network change moves the connection to a new socket
// (a new path) under the same key, so the stream goes on. It reports to the QuicSink as the
// library does: handshake outcome, open, stream data, tickets, path states and probes, link
// metrics, failures and close; and keeps a path-report context per connection.
package com.netease.nimlib.quic;

import com.netease.nimlib.report.QuicPathReporter;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public final class QuicClient {

    public static final int HELLO = 1;
    public static final int SERVER_HELLO = 2;
    public static final int STREAM = 3;
    public static final int MIGRATE = 4;
    public static final int MIGRATED = 5;
    public static final int CLOSE = 6;
    public static final int PATH_RETIRED = 7;
    /** QUIC's CRYPTO_ERROR for the TLS alert bad_certificate (0x100 + 42). */
    public static final int CODE_BAD_CERTIFICATE = 0x12A;

    private static final AtomicInteger ids = new AtomicInteger();
    private final Map<Integer, Conn> conns = new ConcurrentHashMap<>();
    private volatile QuicSink sink;
    private volatile long handshakeTimeoutMs = 10_000L;

    public QuicClient() {
    }

    /**
     * Always true in this stub, which loads no native library; each connection runs over a plain
     * TCP socket instead.
     */
    public static boolean isLibraryLoaded() {
        return true;
    }

    /**
     * Only the handshake timeout is used by this stub; the idle timeout and congestion mode are
     * only logged, and the redundant packet and stream counts are ignored.
     */
    public void initialize(QuicSink sink, long handshakeTimeoutMs, long idleTimeoutMs, int congestionMode, int minRedundantPackets, int streamCount) {
        this.sink = sink;
        if (handshakeTimeoutMs > 0) {
            this.handshakeTimeoutMs = handshakeTimeoutMs;
        }
        log("initialize handshake=" + handshakeTimeoutMs + " idle=" + idleTimeoutMs + " cc=" + congestionMode);
    }

    /**
     * Starts the handshake on its own thread; the connection id, or -1 for a bad parameter.
     */
    public int connect(QuicConnectParam param) {
        if (sink == null || param.getRemoteIp() == null || param.getRemotePort() <= 0) {
            return -1;
        }
        Conn conn = new Conn(ids.incrementAndGet(), param);
        conns.put(conn.id, conn);
        conn.start();
        return conn.id;
    }

    public boolean send(int connId, byte[] data) {
        Conn conn = conns.get(connId);
        return conn != null && conn.write(conn.out, STREAM, data);
    }

    /**
     * Closes the connection from this side: the peer is told, the end metrics reported; no close
     * callback follows.
     */
    public void close(int connId) {
        Conn conn = conns.remove(connId);
        if (conn != null) {
            conn.finish(true, 0, "closed by client");
        }
    }

    public void cleanUp() {
        for (Integer id : conns.keySet()) {
            close(id);
        }
    }

    /**
     * Moves the connection to a new path on its own thread; 0 when the move started, -1 for an
     * unknown or not yet open connection.
     */
    public int notifyNetworkChanged(int connId) {
        Conn conn = conns.get(connId);
        if (conn == null || !conn.open) {
            return -1;
        }
        Thread t = new Thread(conn::migrate, "QuicClient-migrate-" + connId);
        t.setDaemon(true);
        t.start();
        return 0;
    }

    public QuicPathReporter.ConnectionContext getReporterConnectionToken(int connId) {
        Conn conn = conns.get(connId);
        return conn == null ? null : conn.reportContext;
    }

    private void log(String msg) {
        QuicSink s = sink;
        if (s != null) {
            s.onLogs("[quic] " + msg);
        }
    }

    /** Hands a callback to the sink; a sink that throws does not stop the connection. */
    private void report(Runnable callback) {
        try {
            callback.run();
        } catch (Throwable t) {
            log("sink callback failed: " + t);
        }
    }

    private final class Conn extends Thread {
        final int id;
        final QuicConnectParam param;
        final QuicPathReporter.ConnectionContext reportContext = QuicPathReporter.getInstance().createConnection();
        final BlockingQueue<Socket> nextPath = new LinkedBlockingQueue<>();
        final long startedAt = System.currentTimeMillis();
        volatile Socket socket;
        volatile OutputStream out;
        volatile boolean open;
        volatile boolean finished;
        long key;

        Conn(int id, QuicConnectParam param) {
            this.id = id;
            this.param = param;
            setDaemon(true);
            setName("QuicClient-conn-" + id);
            QuicPathReporter.getInstance().setConnectionSequence(reportContext, id);
        }

        @Override
        public void run() {
            QuicSessionResumeInfo offered = param.getSessionResumeInfo();
            boolean resumeAttempted = offered != null && !offered.isEmpty();
            DataInputStream in;
            boolean resumed;
            try {
                socket = new Socket();
                socket.connect(new InetSocketAddress(param.getRemoteIp(), param.getRemotePort()), (int) handshakeTimeoutMs);
                socket.setSoTimeout((int) handshakeTimeoutMs);
                out = socket.getOutputStream();
                in = new DataInputStream(socket.getInputStream());
                QuicPathReporter.getInstance().reportSessionSupplied(reportContext, !resumeAttempted);
                java.io.ByteArrayOutputStream hello = new java.io.ByteArrayOutputStream();
                DataOutputStream h = new DataOutputStream(hello);
                h.writeUTF(param.getTlsServerName());
                byte[] ticket = resumeAttempted ? offered.getResumeData() : new byte[0];
                h.writeInt(ticket.length);
                h.write(ticket);
                write(out, HELLO, hello.toByteArray());
                DataInputStream reply = new DataInputStream(new java.io.ByteArrayInputStream(readMessage(in, SERVER_HELLO)));
                byte[][] chain = new byte[reply.readInt()][];
                for (int i = 0; i < chain.length; i++) {
                    chain[i] = new byte[reply.readInt()];
                    reply.readFully(chain[i]);
                }
                resumed = reply.readBoolean();
                byte[] newTicket = new byte[reply.readInt()];
                reply.readFully(newTicket);
                long lifetimeSec = reply.readLong();
                key = reply.readLong();
                if (param.getSslVerifyMode() == QuicConnectParam.SSL_VERIFY_PEER
                        && !new QuicCertificateVerifier(param.getSecurityConfig(), QuicPathReporter.getInstance(), reportContext).verify(chain, param.getVerifyName())) {
                    write(out, CLOSE, new byte[0]);
                    fail(resumeAttempted, CODE_BAD_CERTIFICATE, "certificate verify failed");
                    return;
                }
                socket.setSoTimeout(0);
                final int mode = (resumeAttempted ? (resumed ? ResumeOutcome.RESUMED_OK : ResumeOutcome.RESUMED_FAIL) : ResumeOutcome.SUCCESS).getValue();
                final long now = System.currentTimeMillis();
                final LinkMetricsEventContext metrics = sink.provideMetricsContext(id, "connect_ready", id, now);
                open = true;
                report(() -> sink.onHandshake(id, mode));
                // Apart from the timestamps and durations, the metric arguments passed here are
                // fixed values of this stub, such as 3 and "nim", or 1 and 1, rather than figures
                // taken from a QUIC stack.
                report(() -> sink.onConnectReadyMetrics(id, metrics, id, now, now - startedAt, true, ResumeOutcome.fromValue(mode).name(), 3, "nim", ""));
                report(() -> sink.onConnectOutcomeMetrics(id, metrics, id, now, now - startedAt, true, 1, 1, resumeAttempted, false,
                        resumeAttempted ? now - offered.getCreatedAtUnixSec() * 1000 : -1, resumeAttempted ? "known" : "none", 0, "none", ResumeOutcome.fromValue(mode).name()));
                report(() -> sink.onOpen(id));
                if (newTicket.length > 0) {
                    long created = now / 1000;
                    QuicSessionResumeInfo info = new QuicSessionResumeInfo(newTicket, param.getRemoteIp(), param.getRemotePort(), created, lifetimeSec, created + lifetimeSec, true);
                    report(() -> sink.onSessionResumeInfoEx(id, info));
                }
            } catch (SocketTimeoutException e) {
                fail(resumeAttempted, QuicError.CODE_HANDSHAKE_TIMEOUT, "handshake timeout");
                return;
            } catch (IOException e) {
                fail(resumeAttempted, QuicError.CODE_SOCKET_OPEN_ERROR, String.valueOf(e));
                return;
            }
            readStream(in);
        }

        private void readStream(DataInputStream in) {
            while (true) {
                int type;
                byte[] payload;
                try {
                    type = in.readUnsignedByte();
                    payload = new byte[in.readInt()];
                    in.readFully(payload);
                } catch (IOException e) {
                    if (!finished) {
                        conns.remove(id);
                        finish(false, QuicError.CODE_IDLE_TIMEOUT, "path lost: " + e);
                        report(() -> sink.onFail(id, new QuicError(QuicError.CODE_IDLE_TIMEOUT, "path lost")));
                    }
                    return;
                }
                if (type == STREAM) {
                    report(() -> sink.onMessage(id, payload));
                } else if (type == CLOSE) {
                    conns.remove(id);
                    finish(false, QuicError.CODE_NONE, "closed by peer");
                    report(() -> sink.onClose(id, new QuicError(QuicError.CODE_NONE, "closed by peer")));
                    return;
                } else if (type == PATH_RETIRED) {
                    try {
                        Socket next = nextPath.take();
                        Socket old = socket;
                        socket = next;
                        in = new DataInputStream(next.getInputStream());
                        old.close();
                    } catch (InterruptedException | IOException e) {
                        return;
                    }
                }
            }
        }

        /**
         * The new path: a socket that presents the connection's key; the peer answers on it and
         * retires the old one, where reading then moves on to the new.
         */
        void migrate() {
            final long began = System.currentTimeMillis();
            // Path validation is simulated by this stub: the state goes from probing straight to
            // active or failed according to one TCP connect and its MIGRATED reply, with a fixed
            // probe count of 1.
            report(() -> sink.onPathState(id, new QuicPathStateInfo(QuicPathStateInfo.STATE_PROBING, QuicPathStateInfo.REASON_NETWORK_CHANGE_HINT, 0, (int) handshakeTimeoutMs)));
            Socket next = new Socket();
            boolean ok;
            try {
                next.connect(new InetSocketAddress(param.getRemoteIp(), param.getRemotePort()), (int) handshakeTimeoutMs);
                next.setSoTimeout((int) handshakeTimeoutMs);
                OutputStream nextOut = next.getOutputStream();
                write(nextOut, MIGRATE, java.nio.ByteBuffer.allocate(8).putLong(key).array());
                readMessage(new DataInputStream(next.getInputStream()), MIGRATED);
                next.setSoTimeout(0);
                synchronized (this) {
                    out = nextOut;
                }
                nextPath.add(next);
                ok = true;
            } catch (IOException e) {
                ok = false;
                try {
                    next.close();
                } catch (IOException ignored) {
                    // not open
                }
            }
            final boolean moved = ok;
            final long now = System.currentTimeMillis();
            report(() -> sink.onPathState(id, new QuicPathStateInfo(moved ? QuicPathStateInfo.STATE_ACTIVE : QuicPathStateInfo.STATE_FAILED,
                    moved ? QuicPathStateInfo.REASON_PACKET_ACCEPTED : QuicPathStateInfo.REASON_TIMEOUT, 1, (int) handshakeTimeoutMs)));
            if (moved) {
                report(() -> sink.onPathProbe(id));
            }
            LinkMetricsEventContext metrics = sink.provideMetricsContext(id, "path_migration", id, now);
            report(() -> sink.onPathMigrationMetrics(id, metrics, id, now, now - began, moved, QuicPathStateInfo.REASON_NETWORK_CHANGE_HINT, 0, moved ? -1 : now - began, 0, "network_change", 0));
            if (!moved) {
                conns.remove(id);
                finish(false, QuicError.CODE_PATH_MIGRATION_TIMEOUT, "path migration failed");
                report(() -> sink.onFail(id, new QuicError(QuicError.CODE_PATH_MIGRATION_TIMEOUT, "path migration failed")));
            }
        }

        private void fail(boolean resumeAttempted, int code, String why) {
            conns.remove(id);
            long now = System.currentTimeMillis();
            LinkMetricsEventContext metrics = sink.provideMetricsContext(id, "connect_outcome", id, now);
            report(() -> sink.onHandshake(id, ResumeOutcome.FAIL.getValue()));
            report(() -> sink.onConnectOutcomeMetrics(id, metrics, id, now, now - startedAt, false, 1, 1, resumeAttempted, false, -1, "none", code, why.replace(' ', '_'), ResumeOutcome.FAIL.name()));
            closeSocket();
            QuicPathReporter.getInstance().resetConnection(reportContext);
            report(() -> sink.onFail(id, new QuicError(code, why)));
        }

        /** The end of an open connection: the end metrics, the peer told when we close. */
        void finish(boolean local, int code, String why) {
            if (finished) {
                return;
            }
            finished = true;
            if (local && out != null) {
                write(out, CLOSE, new byte[0]);
            }
            long now = System.currentTimeMillis();
            if (open) {
                LinkMetricsEventContext metrics = sink.provideMetricsContext(id, "connection_end", id, now);
                report(() -> sink.onConnectionEndMetrics(id, metrics, id, now, now - startedAt, local, code, why, why.length()));
            }
            open = false;
            closeSocket();
            QuicPathReporter.getInstance().resetConnection(reportContext);
        }

        private void closeSocket() {
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException ignored) {
                // already closed
            }
        }

        boolean write(OutputStream target, int type, byte[] payload) {
            try {
                synchronized (this) {
                    DataOutputStream o = new DataOutputStream(target);
                    o.writeByte(type);
                    o.writeInt(payload.length);
                    o.write(payload);
                    o.flush();
                }
                return true;
            } catch (IOException e) {
                return false;
            }
        }
    }

    /** Reads one message, which must be of the given type. */
    static byte[] readMessage(DataInputStream in, int type) throws IOException {
        int got = in.readUnsignedByte();
        byte[] payload = new byte[in.readInt()];
        in.readFully(payload);
        if (got != type) {
            throw new IOException("expected message " + type + ", got " + got);
        }
        return payload;
    }
}
