// Stand-in for the upload servers, on loopback over HTTP: the upload address lookup (NOS LBS),
// which answers each lookup with this server's upload address (and keeps the app key, account and
// bucket it was asked for), and the upload (NOS) server, which takes a file chunk by chunk under an
// upload context, checks each chunk's token and offset, stores the finished file and serves it back
// (GET /nos/{bucket}/{object}, with ?thumbnail=WxH also answered with the file).
// Tokens are issued by issueToken and refused (403) once expired. failChunks(n) makes the next n
// chunk posts answer 500; refuse=true makes every chunk post answer 403; lbsUp=false makes lookups
// answer 503.
package imserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class NosServer {

    /** The lookups made, each its query parameters. */
    public final List<Map<String, String>> lookups = new CopyOnWriteArrayList<>();
    /** Every chunk post, as "bucket/object@offset+length". */
    public final List<String> chunks = new CopyOnWriteArrayList<>();
    public volatile boolean lbsUp = true;
    /** Chunk posts are refused (403) whatever their token. */
    public volatile boolean refuse;
    /** Seconds the lookup answer may be cached for. */
    public volatile int cacheTtlSeconds = 1800;

    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final Map<String, ByteArrayOutputStream> contexts = new ConcurrentHashMap<>();
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final AtomicInteger failures = new AtomicInteger();
    private HttpServer server;

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/lbs", this::lookup);
        server.createContext("/nos/", this::nos);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public String lbsUrl() {
        return baseUrl() + "/lbs";
    }

    public String issueToken() {
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        return token;
    }

    public void expire(String token) {
        tokens.remove(token);
    }

    public void failChunks(int count) {
        failures.set(count);
    }

    /** The finished file under bucket/object; null when there is none. */
    public byte[] object(String bucket, String object) {
        return objects.get(bucket + "/" + object);
    }

    private void lookup(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        lookups.add(query);
        if (!lbsUp) {
            send(exchange, 503, "{}");
            return;
        }
        String body = "{\"upload\":[{\"url\":\"" + baseUrl() + "/nos\",\"source\":\"IM_NOS_LBS\"}],"
                + "\"config\":{\"cacheTTL\":" + cacheTtlSeconds + ",\"maxRetry\":1,\"uploadTimeout\":15},"
                + "\"bucket\":\"" + query.get("bucket") + "\"}";
        send(exchange, 200, body);
    }

    private void nos(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring("/nos/".length()).split("/", 2);
        if (path.length < 2) {
            send(exchange, 404, "{\"errMsg\":\"no object\"}");
            return;
        }
        String name = URLDecoder.decode(path[0], "UTF-8") + "/" + URLDecoder.decode(path[1], "UTF-8");
        if ("GET".equals(exchange.getRequestMethod())) {
            byte[] stored = objects.get(name);
            if (stored == null) {
                send(exchange, 404, "{\"errMsg\":\"no object\"}");
                return;
            }
            exchange.sendResponseHeaders(200, stored.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(stored);
            }
            return;
        }
        byte[] chunk = readAll(exchange.getRequestBody());
        Map<String, String> query = query(exchange);
        long offset = Long.parseLong(query.getOrDefault("offset", "0"));
        chunks.add(name + "@" + offset + "+" + chunk.length);
        if (failures.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
            send(exchange, 500, "{\"errMsg\":\"chunk failed\"}");
            return;
        }
        if (refuse || !tokens.contains(exchange.getRequestHeaders().getFirst("x-nos-token"))) {
            send(exchange, 403, "{\"errMsg\":\"token expired or unknown\"}");
            return;
        }
        String context = query.get("context");
        ByteArrayOutputStream received = context == null ? null : contexts.get(context);
        if (received == null) {
            context = UUID.randomUUID().toString();
            received = new ByteArrayOutputStream();
            contexts.put(context, received);
        }
        if (offset != received.size()) {
            send(exchange, 400, "{\"errMsg\":\"offset " + offset + " but " + received.size() + " received\"}");
            return;
        }
        received.write(chunk);
        if (Boolean.parseBoolean(query.get("complete"))) {
            objects.put(name, received.toByteArray());
            contexts.remove(context);
        }
        send(exchange, 200, "{\"context\":\"" + context + "\",\"offset\":" + received.size() + "}");
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> result = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) {
            return result;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                result.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return result;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
