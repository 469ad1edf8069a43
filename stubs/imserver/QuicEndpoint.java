// Stand-in for the IM server's QUIC endpoint, on loopback, in front of an ImServer: it speaks the
// QuicClient stand-in's messages over TCP (handshake with a certificate chain and session tickets,
// the stream, path changes) and carries each connection's stream to the ImServer's link endpoint
// over a TCP socket of its own, so the frames meet the same packet handling as the TCP link's. Its
// own address endpoint (LBS) answers with the ImServer's TCP link and this endpoint's QUIC link
// ("host:port", "@verifyDomain" when one is set). The certificate is a self-signed one for
// localhost, which no system trust store holds.
package imserver;

import com.netease.nimlib.quic.QuicClient;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class QuicEndpoint {

    private static final byte[] CERTIFICATE = Base64.getDecoder().decode("MIIBljCCATugAwIBAgIUPxnn2k4+0CFQFFprizIcTft/rf4wCgYIKoZIzj0EAwIwFDESMBAGA1UEAwwJbG9jYWxob3N0MCAXDTI2MTIxODExNDQxOFoYDzIxMjYxMTI0MTE0NDE4WjAUMRIwEAYDVQQDDAlsb2NhbGhvc3QwWTATBgcqhkjOPQIBBggqhkjOPQMBBwNCAATNai7sPglyaF94eJ65L7sMpADdhvsXOzo9221jcHu/6wSdHvL/p66oFtfLmUwPE2rxDjKcIX/7OKXxjK/lj/U6o2kwZzAdBgNVHQ4EFgQU8IJoq3UPUoNFy60K5gN2qJC59kUwHwYDVR0jBBgwFoAU8IJoq3UPUoNFy60K5gN2qJC59kUwDwYDVR0TAQH/BAUwAwEB/zAUBgNVHREEDTALgglsb2NhbGhvc3QwCgYIKoZIzj0EAwIDSQAwRgIhANXV81BlGp6J/ZBbchEMKcpYeENyxoUbw1fOtuJlSXArAiEAtg5NvxwlHxULEMc+2HJIjlP7zOj3GIB9pp+3QGRSQok=");

    private final ImServer server;
    private final SecureRandom random = new SecureRandom();
    private final Set<String> tickets = ConcurrentHashMap.newKeySet();
    private final Map<Long, Connection> connections = new ConcurrentHashMap<>();
    private final AtomicLong keys = new AtomicLong();
    /** Each handshake as "serverName resumed|full", in order. */
    public final List<String> handshakes = new CopyOnWriteArrayList<>();
    /** Path changes taken, by connection key. */
    public final List<Long> migrations = new CopyOnWriteArrayList<>();
    /** Set before the SDK asks LBS: the QUIC link then carries "@verifyDomain". */
    public volatile String verifyDomain;
    private ServerSocket socket;
    private HttpServer lbsServer;

    public QuicEndpoint(ImServer server) {
        this.server = server;
    }

    public void start() throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        socket = new ServerSocket(0, 50, loopback);
        Thread acceptor = new Thread(this::acceptLoop, "QuicEndpoint-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        lbsServer = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        lbsServer.createContext("/lbs", exchange -> {
            String quic = address() + (verifyDomain == null ? "" : "@" + verifyDomain);
            byte[] body = ("{\"common\":{\"link\":[\"" + server.linkAddress() + "\"],\"quic\":[\"" + quic + "\"]}}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        lbsServer.start();
    }

    public void stop() {
        lbsServer.stop(0);
        try {
            socket.close();
        } catch (IOException ignored) {
            // closing
        }
        for (Connection connection : connections.values()) {
            connection.close();
        }
    }

    public String address() {
        return socket.getInetAddress().getHostAddress() + ":" + socket.getLocalPort();
    }

    public String lbsUrl() {
        return "http://" + socket.getInetAddress().getHostAddress() + ":" + lbsServer.getAddress().getPort() + "/lbs";
    }

    /** Forgets every ticket given out, so none resumes a session any more. */
    public void forgetTickets() {
        tickets.clear();
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                Thread t = new Thread(() -> serve(client), "QuicEndpoint-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        try {
            DataInputStream in = new DataInputStream(client.getInputStream());
            int type = in.readUnsignedByte();
            byte[] payload = new byte[in.readInt()];
            in.readFully(payload);
            if (type == QuicClient.MIGRATE) {
                Connection connection = connections.get(new DataInputStream(new ByteArrayInputStream(payload)).readLong());
                if (connection == null) {
                    client.close();
                    return;
                }
                connection.moveTo(client);
                migrations.add(connection.key);
                connection.readClient(in);
                return;
            }
            if (type != QuicClient.HELLO) {
                client.close();
                return;
            }
            DataInputStream hello = new DataInputStream(new ByteArrayInputStream(payload));
            String serverName = hello.readUTF();
            byte[] ticket = new byte[hello.readInt()];
            hello.readFully(ticket);
            boolean resumed = ticket.length > 0 && tickets.contains(Base64.getEncoder().encodeToString(ticket));
            byte[] newTicket = new byte[16];
            random.nextBytes(newTicket);
            tickets.add(Base64.getEncoder().encodeToString(newTicket));
            Connection connection = new Connection(keys.incrementAndGet(), client);
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            DataOutputStream r = new DataOutputStream(reply);
            r.writeInt(1);
            r.writeInt(CERTIFICATE.length);
            r.write(CERTIFICATE);
            r.writeBoolean(resumed);
            r.writeInt(newTicket.length);
            r.write(newTicket);
            r.writeLong(7200);
            r.writeLong(connection.key);
            handshakes.add(serverName + " " + (resumed ? "resumed" : "full"));
            connection.send(QuicClient.SERVER_HELLO, reply.toByteArray());
            connections.put(connection.key, connection);
            connection.readClient(in);
        } catch (IOException e) {
            try {
                client.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    /**
     * One QUIC connection: its current path to the client and its link to the ImServer. The
     * ImServer link is opened once the client sends stream bytes (after a refused certificate it
     * never is).
     */
    private final class Connection {
        final long key;
        volatile Socket client;
        volatile Socket upstream;

        Connection(long key, Socket client) {
            this.key = key;
            this.client = client;
        }

        synchronized void send(int type, byte[] payload) throws IOException {
            DataOutputStream out = new DataOutputStream(client.getOutputStream());
            out.writeByte(type);
            out.writeInt(payload.length);
            out.write(payload);
            out.flush();
        }

        /** The new path answers first; the old one is retired after what was sent on it. */
        synchronized void moveTo(Socket next) throws IOException {
            Socket old = client;
            client = next;
            send(QuicClient.MIGRATED, new byte[0]);
            DataOutputStream out = new DataOutputStream(old.getOutputStream());
            out.writeByte(QuicClient.PATH_RETIRED);
            out.writeInt(0);
            out.flush();
        }

        private synchronized Socket upstream() throws IOException {
            if (upstream == null) {
                String link = server.linkAddress();
                int colon = link.lastIndexOf(':');
                upstream = new Socket(link.substring(0, colon), Integer.parseInt(link.substring(colon + 1)));
                Socket up = upstream;
                Thread t = new Thread(() -> readServer(up), "QuicEndpoint-upstream");
                t.setDaemon(true);
                t.start();
            }
            return upstream;
        }

        /** The client's messages on one path, until it ends or is retired. */
        void readClient(DataInputStream in) {
            try {
                while (true) {
                    int type = in.readUnsignedByte();
                    byte[] payload = new byte[in.readInt()];
                    in.readFully(payload);
                    if (type == QuicClient.STREAM) {
                        Socket up = upstream();
                        synchronized (up) {
                            up.getOutputStream().write(payload);
                            up.getOutputStream().flush();
                        }
                    } else if (type == QuicClient.CLOSE) {
                        close();
                        return;
                    }
                }
            } catch (IOException e) {
                // this path ended; the connection goes on while another path is current
            }
        }

        /** What the ImServer writes goes to the client's current path as stream data. */
        void readServer(Socket up) {
            byte[] buf = new byte[8192];
            try {
                InputStream in = up.getInputStream();
                int n;
                while ((n = in.read(buf)) > 0) {
                    byte[] chunk = new byte[n];
                    System.arraycopy(buf, 0, chunk, 0, n);
                    send(QuicClient.STREAM, chunk);
                }
            } catch (IOException ignored) {
                // link gone
            }
            try {
                send(QuicClient.CLOSE, new byte[0]);
            } catch (IOException ignored) {
                // client gone
            }
            close();
        }

        void close() {
            connections.remove(key);
            try {
                if (upstream != null) {
                    upstream.close();
                }
                client.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }
}
