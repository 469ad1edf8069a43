// Stand-in for the chat-room servers, on loopback with ephemeral ports: an HTTP address lookup
// (GET or POST; it answers with this server's own link address, in the lookup's JSON) and, on its
// link endpoint, the chat room's requests read with the SDK's own packet code.
package imserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChatroomServer {

    /** Every lookup, as "METHOD query", in order. */
    public final List<String> lookups = new CopyOnWriteArrayList<>();
    /** While false, the lookup answers 503. */
    public volatile boolean lbsUp = true;
    /** How long the lookup waits before it answers, in ms. */
    public volatile long lbsDelayMs;
    private ServerSocket linkSocket;
    private HttpServer lbsServer;

    public void start() throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        linkSocket = new ServerSocket(0, 50, loopback);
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
}
