// Stand-in for the chat-room servers, on loopback with ephemeral ports: an HTTP address lookup
// (GET or POST; it answers with this server's own link address, in the lookup's JSON) and, on its
// link endpoint, the chat room's requests read with the SDK's own packet code: enter (36-2; 200 with
// the room and account when the account's token matches, 302 when it doesn't, 404 for an unknown
// account), leave (36-3; 200, then the link is closed) and heartbeat (service 1).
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
                    }
                    received.add(sid + "/" + cid + " " + body.getString(2));
                } else {
                    received.add(sid + "/" + cid + " " + account);
                    reply.setResCode(sid == 36 && cid == 3 || sid == 1 ? 200 : 403);
                }
                OutputStream stream = socket.getOutputStream();
                stream.write(PacketMarshaller.marshal(reply, out));
                stream.flush();
                if (sid == 36 && cid == 3) {
                    return;
                }
            }
        } catch (Exception e) {
            // link gone
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }
}
