// Stand-in for QChat's link server, on loopback with an ephemeral port: reads the SDK's frames
// with the SDK's own packet code (service 24) and answers each from what it was sent. Login checks
// the token against the accounts it was started with (200 with the account; 302 wrong token; 404
// unknown account; 399 "busy" while busyLogins is above 0), logout, subscribe and online status
// are answered 200, kicking other clients pushes a kick-out (24/5) to the account's links with
// those device ids and closes them, and a sent message is stamped (server id, time), answered
// and pushed (24/11) to every other logged-in link. With nos set, an upload token request (24/12)
// is answered with a bucket, a new object name and a token nos issued, and a download token
// request (24/13) with a token nos issued. other(...) logs a second device in, as
// another client of an account, and keeps what reaches it.
package imserver;

import com.netease.nimlib.biz.response.ResponseParser.RawResponse;
import com.netease.nimlib.push.net.PacketMarshaller;
import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.pack.PushPacket;

import org.json.JSONArray;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class QChatServer {

    private static final byte SID = 24;

    private final Map<String, String> accounts;
    private final List<Link> links = new CopyOnWriteArrayList<>();
    private final AtomicLong messageIds = new AtomicLong(1000);
    /** Every request read, as "cid account", in order. */
    public final List<String> received = new CopyOnWriteArrayList<>();
    /** Logins answered 399 (busy) before the next ones are checked. */
    public final AtomicInteger busyLogins = new AtomicInteger();
    private ServerSocket socket;
    /** The upload server whose tokens are handed out. */
    public volatile NosServer nos;

    public QChatServer(Map<String, String> accounts) {
        this.accounts = new ConcurrentHashMap<>(accounts);
    }

    public void start() throws IOException {
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    Link link = new Link(socket.accept());
                    links.add(link);
                    link.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "QChatServer-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public String linkAddress() {
        return socket.getInetAddress().getHostAddress() + ":" + socket.getLocalPort();
    }

    /** "account/device" of every logged-in link. */
    public List<String> loggedIn() {
        List<String> result = new ArrayList<>();
        for (Link link : links) {
            if (link.account != null) {
                result.add(link.account + "/" + link.device);
            }
        }
        return result;
    }

    /** Closes every link, as a network break does. */
    public void dropAll() {
        for (Link link : links) {
            link.close();
        }
    }

    /** Pushes a message from another account to every link logged in as account. */
    public boolean pushMessage(String account, PushPacket message) {
        boolean sent = false;
        for (Link link : links) {
            if (account.equals(link.account)) {
                sent |= link.write(push((byte) 11), message);
            }
        }
        return sent;
    }

    /** Logs another client of the account in, on its own link; its pushes are kept in the list returned, as "cid/code {fields}". */
    public List<String> other(String account, String token, String device) throws IOException {
        Socket s = new Socket(InetAddress.getLoopbackAddress(), socket.getLocalPort());
        List<String> pushes = new CopyOnWriteArrayList<>();
        PacketHeader login = new PacketHeader(SID, (byte) 2);
        login.setSerialId((short) 1);
        s.getOutputStream().write(PacketMarshaller.marshal(login, new PushPacket().put(1, "").put(2, account).put(3, token).put(4, device)));
        Thread reader = new Thread(() -> {
            try {
                RawResponse raw;
                while ((raw = PacketMarshaller.unmarshal(s.getInputStream())) != null) {
                    PushPacket body = new PushPacket();
                    if (raw.body.remaining() > 0) {
                        raw.body.unpack(body);
                    }
                    pushes.add(raw.header.getCommandId() + "/" + raw.header.getResCode() + " " + body);
                }
            } catch (Exception e) {
                // closed
            }
            pushes.add("closed");
        }, "QChatServer-other");
        reader.setDaemon(true);
        reader.start();
        return pushes;
    }

    private static PacketHeader push(byte cid) {
        return new PacketHeader(SID, cid);
    }

    private class Link extends Thread {
        final Socket socket;
        volatile String account;
        volatile String device;

        Link(Socket socket) {
            this.socket = socket;
            setDaemon(true);
            setName("QChatServer-link");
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
            int cid = request.getCommandId();
            received.add(cid + " " + (cid == 2 ? body.getString(2) : account));
            PacketHeader reply = new PacketHeader(request.getServiceId(), request.getCommandId());
            reply.setSerialId(request.getSerialId());
            PushPacket out = new PushPacket();
            int code = 200;
            if (request.getServiceId() != SID) {
                code = 404;
            } else if (cid == 2) {
                String expected = accounts.get(body.getString(2));
                code = busyLogins.getAndUpdate(n -> Math.max(0, n - 1)) > 0 ? 399
                        : expected == null ? 404 : expected.equals(body.getString(3)) ? 200 : 302;
                if (code == 200) {
                    account = body.getString(2);
                    device = body.getString(4);
                    out.put(1, account).put(2, "{}");
                }
            } else if (account == null) {
                code = 403;
            } else if (cid == 3) {
                account = null;
            } else if (cid == 6) {
                JSONArray kicked = new JSONArray();
                JSONArray devices;
                try {
                    devices = new JSONArray(body.getString(1));
                } catch (Exception e) {
                    devices = new JSONArray();
                }
                for (Link other : links) {
                    if (other != this && account.equals(other.account) && devices.toString().contains("\"" + other.device + "\"")) {
                        other.write(push((byte) 5), new PushPacket().put(1, 1).put(2, device));
                        other.close();
                        kicked.put(other.device);
                    }
                }
                out.put(1, kicked.toString());
            } else if ((cid == 12 || cid == 13) && nos == null) {
                code = 500;
            } else if (cid == 12) {
                out.put(1, "qchat").put(2, java.util.UUID.randomUUID() + "." + body.getString(1)).put(3, nos.issueToken());
            } else if (cid == 13) {
                out.put(1, nos.issueToken());
            } else if (cid == 10) {
                out = body;
                out.put(3, account).put(7, System.currentTimeMillis()).put(14, messageIds.incrementAndGet());
                for (Link other : links) {
                    if (other != this && other.account != null) {
                        other.write(push((byte) 11), out);
                    }
                }
            }
            reply.setResCode(code);
            write(reply, out);
        }

        synchronized boolean write(PacketHeader header, PushPacket body) {
            try {
                OutputStream out = socket.getOutputStream();
                out.write(PacketMarshaller.marshal(header, body));
                out.flush();
                return true;
            } catch (IOException e) {
                return false;
            }
        }

        void close() {
            links.remove(this);
            account = null;
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }
}
