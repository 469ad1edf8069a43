// Stand-in for the chat-room servers, on loopback with ephemeral ports: an HTTP address lookup
// (GET or POST; it answers with this server's own link address, in the lookup's JSON) and, on its
// link endpoint, the chat room's requests read with the SDK's own packet code: enter (36-2; 200 with
// the room and account when the account's token matches, 302 when it doesn't, 404 for an unknown
// account), leave (36-3; 200, then the link is closed), message send (36-6; 200, its client
// extension kept) and heartbeat (service 1). To an entered account's link it can push a kick-out
// (36-4, then it closes the link), member notices (36-5) and queue notices (36-7), and it can drop
// the link.
package imserver;

import com.netease.nimlib.biz.response.ResponseParser.RawResponse;
import com.netease.nimlib.push.net.PacketMarshaller;
import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.pack.PushPacket;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChatroomServer {

    /** Every lookup, as "METHOD query", in order. */
    public final List<String> lookups = new CopyOnWriteArrayList<>();
    /** While false, the lookup answers 503. */
    public volatile boolean lbsUp = true;
    /** How long the lookup waits before it answers, in ms. */
    public volatile long lbsDelayMs;
    /** Accounts that may enter, account -> token. */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** Every request read on the link, as "sid/cid account", in order. */
    public final List<String> received = new CopyOnWriteArrayList<>();
    /** The client extension (tag 39) of every message sent to a room, in order. */
    public final List<String> messageExtensions = new CopyOnWriteArrayList<>();
    /** The link of each entered account. */
    private final Map<String, Socket> links = new ConcurrentHashMap<>();
    private ServerSocket linkSocket;
    private HttpServer lbsServer;

    public void start() throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        linkSocket = new ServerSocket(0, 50, loopback);
        Thread acceptor = new Thread(this::acceptLoop, "ChatroomServer-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        lbsServer = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        lbsServer.createContext("/lbs", exchange -> {
            lookups.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery());
            try {
                Thread.sleep(lbsDelayMs);
            } catch (InterruptedException ignored) {
                // answer now
            }
            if (!lbsUp) {
                exchange.sendResponseHeaders(503, -1);
                exchange.close();
                return;
            }
            byte[] body = ("{\"link\":[\"" + linkAddress() + "\"],\"weblink\":[],\"quiclink\":[],\"ttl\":600,\"version\":\"1\"}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        lbsServer.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        lbsServer.start();
    }

    public String linkAddress() {
        return linkSocket.getInetAddress().getHostAddress() + ":" + linkSocket.getLocalPort();
    }

    public String lbsUrl() {
        return "http://" + linkSocket.getInetAddress().getHostAddress() + ":" + lbsServer.getAddress().getPort() + "/lbs";
    }

    /** Pushes a kick-out (reason, extension) to the account's link and closes it. */
    public void kickOut(String account, int reason, String extension) throws IOException {
        push(account, 4, new PushPacket().put(1, reason).put(2, extension));
        drop(account);
    }

    /** Tells the account's link that member entered (true) or left (false) the room. */
    public void pushMember(String account, String member, boolean entered) throws IOException {
        push(account, 5, new PushPacket().put(1, entered ? 1 : 0).put(2, member).put(3, 0));
    }

    /** Tells the account's link the queue changed: kind as ChatroomInstance reads it, elements a JSON object. */
    public void pushQueue(String account, int kind, String elementsJson) throws IOException {
        push(account, 7, new PushPacket().put(1, kind).put(2, elementsJson));
    }

    /** Closes the account's link, as a network break does. */
    public void drop(String account) throws IOException {
        Socket socket = links.remove(account);
        if (socket != null) {
            socket.close();
        }
    }

    public boolean entered(String account) {
        return links.containsKey(account);
    }

    private void push(String account, int cid, PushPacket body) throws IOException {
        Socket socket = links.get(account);
        if (socket == null) {
            throw new IOException(account + " has no link");
        }
        synchronized (socket) {
            socket.getOutputStream().write(PacketMarshaller.marshal(new PacketHeader((byte) 36, (byte) cid), body));
            socket.getOutputStream().flush();
        }
    }

    private void acceptLoop() {
        while (!linkSocket.isClosed()) {
            try {
                Socket socket = linkSocket.accept();
                Thread client = new Thread(() -> serve(socket), "ChatroomServer-client");
                client.setDaemon(true);
                client.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        String account = null;
        try {
            RawResponse raw;
            while ((raw = PacketMarshaller.unmarshal(socket.getInputStream())) != null) {
                PushPacket body = new PushPacket();
                if (raw.body.remaining() > 0) {
                    raw.body.unpack(body);
                }
                int sid = raw.header.getServiceId();
                int cid = raw.header.getCommandId();
                PacketHeader reply = new PacketHeader(raw.header.getServiceId(), raw.header.getCommandId());
                reply.setSerialId(raw.header.getSerialId());
                PushPacket out = new PushPacket();
                if (sid == 36 && cid == 2) {
                    // enter: room id (1), account (2), token (3)
                    String expected = tokens.get(body.getString(2));
                    int code = expected == null ? 404 : expected.equals(body.getString(3)) ? 200 : 302;
                    reply.setResCode(code);
                    if (code == 200) {
                        account = body.getString(2);
                        out.put(1, body.getString(1)).put(2, account);
                        links.put(account, socket);
                    }
                    received.add(sid + "/" + cid + " " + body.getString(2));
                } else if (sid == 36 && cid == 6) {
                    received.add(sid + "/" + cid + " " + account);
                    messageExtensions.add(body.getString(39));
                    reply.setResCode(account == null ? 403 : 200);
                } else {
                    received.add(sid + "/" + cid + " " + account);
                    reply.setResCode(sid == 36 && cid == 3 || sid == 1 ? 200 : 403);
                }
                synchronized (socket) {
                    OutputStream stream = socket.getOutputStream();
                    stream.write(PacketMarshaller.marshal(reply, out));
                    stream.flush();
                }
                if (sid == 36 && cid == 3) {
                    return;
                }
            }
        } catch (Exception e) {
            // link gone
        } finally {
            if (account != null) {
                links.remove(account, socket);
            }
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }
}
