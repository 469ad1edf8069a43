/*
 * The IM link: one TCP connection (or, for a QUIC address, one QuicLink) at a time to a LinkAddress. connect opens it on its own thread,
 * which then reads the server's frames and hands them to BizManager; the callback hears when the
 * link is up, could not be opened, or broke. A link closed on purpose reports nothing. How each
 * TCP connect ended is recorded as a dual-stack event (DualStackEventManager).
 */
package com.netease.nimlib.push.net;

import com.netease.nimlib.biz.BizManager;
import com.netease.nimlib.biz.request.BaseRequest;
import com.netease.nimlib.biz.response.ResponseParser.RawResponse;
import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.push.net.lbs.LinkAddress;
import com.netease.nimlib.report.DualStackEventManager;
import com.netease.nimlib.v2.dns.QuickConnectUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet6Address;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class NetworkConfig {

    private final Callback callback;
    private volatile Link current;
    private volatile QuicLink quic;

    public NetworkConfig(Callback callback) {
        this.callback = callback;
    }

    /**
     * Closes the link in use, if any, and opens a new one to address.
     */
    public synchronized void connect(LinkAddress address) {
        closeConnection();
        if (address.getLinkType() == LinkAddress.LinkProtocol.QUIC) {
            quic = new QuicLink(address, callback);
            quic.start();
            return;
        }
        Link link = new Link(address);
        current = link;
        link.start();
    }

    public boolean isConnected() {
        Link link = current;
        QuicLink q = quic;
        return link != null && link.out != null || q != null && q.isActive();
    }

    public LinkAddress getLinkAddress() {
        Link link = current;
        QuicLink q = quic;
        return q != null ? q.address : link == null ? null : link.address;
    }

    /**
     * Writes the request as the link in use packs it; false when no link is up or the write fails.
     */
    public boolean send(BaseRequest request) {
        QuicLink q = quic;
        return q != null ? q.send(request) : send(PacketMarshaller.marshal(request.getHeader(), request.packRequest()));
    }

    /**
     * Writes one frame; false when no link is up or the write fails.
     */
    public boolean send(byte[] frame) {
        Link link = current;
        OutputStream out = link == null ? null : link.out;
        if (out == null) {
            return false;
        }
        try {
            synchronized (link) {
                out.write(frame);
                out.flush();
            }
            return true;
        } catch (IOException e) {
            Logger2.warn("NetworkConfig", "send failed: " + e);
            return false;
        }
    }

    public synchronized void closeConnection() {
        Link link = current;
        current = null;
        if (link != null) {
            link.close();
        }
        QuicLink q = quic;
        quic = null;
        if (q != null) {
            q.close(true);
        }
    }

    /**
     * A QUIC link moves to the new network path; a TCP link cannot.
     */
    public boolean canMigrateQuic() {
        QuicLink q = quic;
        return q != null && q.migrate();
    }

    /**
     * Breaks the link in use as a network change does, so the login state machine reconnects;
     * false when there is no link.
     */
    public boolean disconnectForNetworkChange() {
        Link link = current;
        QuicLink q = quic;
        if (q != null) {
            q.close(false);
            return true;
        }
        if (link == null) {
            return false;
        }
        link.close();
        return true;
    }

    private class Link extends Thread {
        final LinkAddress address;
        final Socket socket = new Socket();
        volatile OutputStream out;

        Link(LinkAddress address) {
            this.address = address;
            setName("NimLink-" + address);
            setDaemon(true);
        }

        /**
         * Opens the dual-stack event of this connect, from what the DNS lookup gave.
         */
        void startEvent(QuickConnectUtils.DnsResult dns, InetSocketAddress target) {
            String family = target.getAddress() instanceof Inet6Address ? "ipv6" : "ipv4";
            List<String> dnsInfo = dns == null || dns.getDualStackAddress() == null ? null : dns.getDualStackAddress().getAllAddresses();
            address.setEventModel(DualStackEventManager.getInstance().buildEventModel(dnsInfo, family, family, ConnectionScope.MAIN, address.getLinkType()));
        }

        /**
         * Records how the connect ended (failed with cause; up; or, closed while connecting,
         * closed manually) and commits the event.
         */
        void endEvent(Throwable cause) {
            if (address.getEventModel() == null) {
                return;
            }
            DualStackEventManager events = DualStackEventManager.getInstance();
            if (cause != null) {
                events.onLinkFailed(address, cause);
            } else if (current == this) {
                events.onLinkSucceeded(address);
            } else {
                events.onCloseManually(address);
            }
            events.commit(address);
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }

        @Override
        public void run() {
            InputStream in;
            try {
                // The host is looked up within the connect timeout; without an answer the
                // address is connected as it is.
                QuickConnectUtils.DnsResult dns = QuickConnectUtils.resolveAddressWithTimeout(address.host, address.port, address.getConnectTimeout(), TimeUnit.MILLISECONDS);
                InetSocketAddress target = dns != null && dns.getFirstAddress() != null ? dns.getFirstAddress() : address.getSocketAddress();
                startEvent(dns, target);
                socket.connect(target, (int) address.getConnectTimeout());
                socket.setTcpNoDelay(true);
                in = socket.getInputStream();
                out = socket.getOutputStream();
            } catch (IOException e) {
                Logger2.warn("NetworkConfig", "connect " + address + " failed: " + e);
                if (current == this) {
                    endEvent(e);
                    callback.onConnectFailed(address, e);
                } else {
                    endEvent(null);
                }
                return;
            }
            if (current != this) {
                endEvent(null);
                close();
                return;
            }
            endEvent(null);
            callback.onConnected(address);
            Throwable cause = null;
            try {
                RawResponse raw;
                while ((raw = PacketMarshaller.unmarshal(in)) != null) {
                    if (!callback.onFrame(raw)) {
                        BizManager.getInstance().onReceive(raw);
                    }
                }
            } catch (Throwable t) {
                cause = t;
            }
            out = null;
            close();
            boolean reported = false;
            synchronized (NetworkConfig.this) {
                if (current == this) {
                    current = null;
                    reported = true;
                }
            }
            if (reported) {
                Logger2.warn("NetworkConfig", "link " + address + " closed: " + cause);
                callback.onClosed(address, cause);
            }
            BizManager.getInstance().onLinkClosed();
        }
    }

    /**
     * What a DNS lookup of a link's host gave: one address of each family to race, all the
     * addresses, and how they were found.
     */
    public static class DnsAddressInfo {
        private final List<String> dualStackAddresses;
        private final List<String> allAddresses;
        private final DnsMode mode;

        public DnsAddressInfo(List<String> dualStackAddresses, List<String> allAddresses, DnsMode mode) {
            this.dualStackAddresses = dualStackAddresses;
            this.allAddresses = allAddresses;
            this.mode = mode;
        }

        public List<String> getAllAddresses() {
            return allAddresses;
        }

        @Override
        public String toString() {
            return "DnsAddressInfo{" + mode + " " + dualStackAddresses + " of " + allAddresses + "}";
        }
    }

    /**
     * Which link a connect is for: the IM link or a room's.
     */
    public enum ConnectionScope {
        MAIN,
        ROOM
    }

    public enum DnsMode {
        NONE,
        SYSTEM_DNS
    }

    public interface Callback {

        void onConnected(LinkAddress address);

        void onConnectFailed(LinkAddress address, Throwable cause);

        void onClosed(LinkAddress address, Throwable cause);

        /**
         * A frame read on this link: true when the link's owner took it (a chat room's own
         * link), false to hand it to BizManager.
         */
        default boolean onFrame(RawResponse raw) {
            return false;
        }
    }
}
