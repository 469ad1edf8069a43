// Stand-in for the IM servers, on loopback: an HTTP address endpoint (LBS) that answers with this
// server's own link address, and a TCP link endpoint that reads the SDK's packets with the SDK's
// own packet code and answers each from what it was sent. Login checks the token against the
// accounts the server was started with (200; 302 wrong token; 404 unknown account); logout,
// heartbeat (service 1) and sync (service 5) requests are answered; other requests get 200 with
// their own body back. It can push a packet to a logged-in client, kick it out and drop links.
package imserver;

import com.netease.nimlib.biz.response.ResponseParser.RawResponse;
import com.netease.nimlib.push.net.PacketMarshaller;
import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.pack.Packet;
import com.netease.nimlib.push.packet.pack.PacketUtils;
import com.netease.nimlib.push.packet.pack.PushPacket;
import com.netease.nimlib.push.packet.pack.VarIntCodec;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ImServer {

    private final Map<String, String> accounts;
    private final List<Client> clients = new CopyOnWriteArrayList<>();
    /** Every request read, as "sid/cid account", in order. */
    public final List<String> received = new CopyOnWriteArrayList<>();
    /** While false, LBS answers 503. */
    public volatile boolean lbsUp = true;
    /** While false, new links are closed as soon as they are accepted. */
    public volatile boolean accepting = true;
    /** Links accepted so far, closed at once or not. */
    public final java.util.concurrent.atomic.AtomicInteger accepted = new java.util.concurrent.atomic.AtomicInteger();
    private ServerSocket linkSocket;
    private HttpServer lbsServer;

    /**
     * accounts: account -> token.
     */
    /**
     * A service that later parts of the SDK talk to (chat room, QChat, AI, uploads...): it answers
     * a logged-in client's request from what it is sent, filling out and returning the result code.
     */
    public interface Service {
        int answer(String account, PacketHeader request, PushPacket body, PushPacket out);

        /** As answer, adding to list the bodies that follow the answer's own (a list, as the SDK reads one). */
        default int answer(String account, PacketHeader request, PushPacket body, PushPacket out, List<PushPacket> list) {
            return answer(account, request, body, out);
        }
    }

    private final Map<Integer, Service> services = new java.util.concurrent.ConcurrentHashMap<>();

    /** Answers requests of serviceId with service, in place of the default echo. */
    public void addService(int serviceId, Service service) {
        services.put(serviceId, service);
    }

    public ImServer(Map<String, String> accounts) {
        this.accounts = new ConcurrentHashMap<>(accounts);
    }

    public void start() throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        linkSocket = new ServerSocket(0, 50, loopback);
        Thread acceptor = new Thread(this::acceptLoop, "ImServer-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        lbsServer = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        lbsServer.createContext("/lbs", exchange -> {
            byte[] body = ("{\"common\":{\"link\":[\"" + linkAddress() + "\"]}}").getBytes(StandardCharsets.UTF_8);
            if (!lbsUp) {
                exchange.sendResponseHeaders(503, -1);
                exchange.close();
                return;
            }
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
            linkSocket.close();
        } catch (IOException ignored) {
            // closing
        }
        dropAll();
    }

    public String linkAddress() {
        return linkSocket.getInetAddress().getHostAddress() + ":" + linkSocket.getLocalPort();
    }

    public String lbsUrl() {
        return "http://" + linkSocket.getInetAddress().getHostAddress() + ":" + lbsServer.getAddress().getPort() + "/lbs";
    }

    /** Accounts logged in on a live link. */
    public List<String> loggedIn() {
        List<String> result = new ArrayList<>();
        for (Client client : clients) {
            if (client.account != null) {
                result.add(client.account);
            }
        }
        return result;
    }

    /** Sends a push (serial 0, result code 200) to every link the account is logged in on; false when none. */
    public boolean push(String account, byte serviceId, byte commandId, PushPacket body) {
        boolean sent = false;
        for (Client client : clients) {
            if (account.equals(client.account)) {
                PacketHeader header = new PacketHeader(serviceId, commandId);
                header.setResCode(200);
                sent |= client.write(header, body);
            }
        }
        return sent;
    }

    /** Kicks the account out: service 2, command 5, the reason at tag 1. */
    public boolean kick(String account, int reason) {
        return push(account, (byte) 2, (byte) 5, new PushPacket().put(1, reason));
    }

    /** Closes every link, as a network break does. */
    public void dropAll() {
        for (Client client : clients) {
            client.close();
        }
    }

    private void acceptLoop() {
        while (!linkSocket.isClosed()) {
            try {
                Socket socket = linkSocket.accept();
                accepted.incrementAndGet();
                if (!accepting) {
                    socket.close();
                    continue;
                }
                Client client = new Client(socket);
                clients.add(client);
                client.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private class Client extends Thread {
        final Socket socket;
        volatile String account;

        Client(Socket socket) {
            this.socket = socket;
            setDaemon(true);
            setName("ImServer-client");
        }

        @Override
        public void run() {
            try {
                RawResponse raw;
                while ((raw = PacketMarshaller.unmarshal(socket.getInputStream())) != null) {
                    PushPacket body = new PushPacket();
                    if (raw.body.remaining() > 0) {
                        raw.body.unpack(body);
                    }
                    answer(raw.header, body);
                }
            } catch (Exception e) {
                // link gone
            } finally {
                close();
            }
        }

        private void answer(PacketHeader request, PushPacket body) {
            int sid = request.getServiceId();
            int cid = request.getCommandId();
            received.add(sid + "/" + cid + " " + (sid == 2 && cid == 2 ? body.getString(1) : account));
            PacketHeader reply = new PacketHeader(request.getServiceId(), request.getCommandId());
            reply.setSerialId(request.getSerialId());
            PushPacket out = new PushPacket();
            List<PushPacket> list = new ArrayList<>();
            if (sid == 2 && cid == 2) {
                String expected = accounts.get(body.getString(1));
                int code = expected == null ? 404 : expected.equals(body.getString(2)) ? 200 : 302;
                reply.setResCode(code);
                if (code == 200) {
                    account = body.getString(1);
                    out.put(1, account).put(2, System.currentTimeMillis());
                }
            } else if (sid == 2 && cid == 3) {
                account = null;
                reply.setResCode(200);
            } else if (sid == 1) {
                reply.setResCode(200);
                out.put(1, System.currentTimeMillis());
            } else if (account == null) {
                reply.setResCode(403);
            } else if (sid == 5) {
                // sync: each requested type answered with the server's time
                reply.setResCode(200);
                long now = System.currentTimeMillis();
                for (int tag = 0; tag < 256; tag++) {
                    if (body.has(tag)) {
                        out.put(tag, now);
                    }
                }
            } else if (services.containsKey(sid)) {
                reply.setResCode(services.get(sid).answer(account, request, body, out, list));
            } else {
                reply.setResCode(200);
                out = body;
            }
            write(reply, out, list);
            if (sid == 2 && cid == 3) {
                close();
            }
        }

        synchronized boolean write(PacketHeader header, PushPacket body) {
            return write(header, body, null);
        }

        synchronized boolean write(PacketHeader header, PushPacket body, List<PushPacket> list) {
            try {
                OutputStream out = socket.getOutputStream();
                if (list == null || list.isEmpty()) {
                    out.write(PacketMarshaller.marshal(header, body));
                } else {
                    Packet packet = new Packet();
                    header.pack(packet);
                    packet.put(body);
                    PacketUtils.putList(packet, list);
                    ByteBuffer content = packet.getBuffer();
                    out.write(VarIntCodec.encodeLength(content.remaining()));
                    out.write(content.array(), content.arrayOffset() + content.position(), content.remaining());
                }
                out.flush();
                return true;
            } catch (IOException e) {
                return false;
            }
        }

        void close() {
            clients.remove(this);
            account = null;
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }
}
