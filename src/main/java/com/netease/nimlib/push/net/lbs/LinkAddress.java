/*
 * One address of the IM link, written "host:port" (an "@domain" part after it is not part of the
 * address), with the protocol it is reached by and how long a connect may take.
 */
package com.netease.nimlib.push.net.lbs;

import android.os.SystemClock;
import android.text.TextUtils;

import com.netease.nimlib.net.address.util.IpAddressUtil;
import com.netease.nimlib.report.model.DualStackEventModel;

import java.net.InetSocketAddress;

public class LinkAddress {

    public final String host;
    public final int port;
    private LinkProtocol linkType = LinkProtocol.TCP;
    private boolean defaultLink;
    private long connectTimeout = 10000L;
    private volatile DualStackEventModel eventModel;
    private volatile long connectStart;
    private String qKey;
    private long timestamp;

    public LinkAddress(String link) {
        String address = link == null ? "" : link.trim();
        int at = address.indexOf('@');
        if (at >= 0) {
            address = address.substring(0, at);
        }
        int colon = address.lastIndexOf(':');
        String h = address;
        int p = -1;
        if (colon > 0) {
            h = address.substring(0, colon);
            try {
                p = Integer.parseInt(address.substring(colon + 1).trim());
            } catch (NumberFormatException e) {
                p = -1;
            }
        }
        this.host = h.trim();
        this.port = p;
    }

    public LinkAddress(LinkAddress other) {
        this.host = other.host;
        this.port = other.port;
        this.linkType = other.linkType;
        this.defaultLink = other.defaultLink;
        this.connectTimeout = other.connectTimeout;
    }

    /**
     * The report key of the login this address was picked for.
     */
    public void setQKey(String qKey) {
        this.qKey = qKey;
    }

    /**
     * When the login that connects to this address started.
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public LinkProtocol getLinkType() {
        return linkType;
    }

    public void setLinkType(LinkProtocol linkType) {
        this.linkType = linkType;
    }

    public boolean isDefaultLink() {
        return defaultLink;
    }

    public void setDefaultLink(boolean defaultLink) {
        this.defaultLink = defaultLink;
    }

    public long getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(long connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    /**
     * 6 for an IPv6 host, else 4.
     */
    public int getIpProtocol() {
        return host.indexOf(':') >= 0 ? 6 : 4;
    }

    /**
     * The protocol's place in LinkProtocol: 0 TCP, 1 TLS, 2 WEBSOCKET, 3 QUIC.
     */
    public int getTransportProtocol() {
        return linkType.ordinal();
    }

    /**
     * The links here are reached directly, through no proxy.
     */
    public String getProxyAddress() {
        return null;
    }

    public Operation getOperation() {
        return defaultLink ? Operation.DEFAULT : Operation.LBS;
    }

    /**
     * "host:port".
     */
    public String getAddress() {
        return host + ":" + port;
    }

    public InetSocketAddress getSocketAddress() {
        return new InetSocketAddress(host, port);
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(host) && port > 0;
    }

    public boolean isSameLink(LinkAddress other) {
        return other != null && TextUtils.equals(host, other.host) && port == other.port;
    }

    /**
     * The dual-stack event of the connect in progress to this address; null when none is kept.
     */
    public DualStackEventModel getEventModel() {
        return eventModel;
    }

    /**
     * Starts a connect to this address: its duration counts from now.
     */
    public void setEventModel(DualStackEventModel eventModel) {
        this.eventModel = eventModel;
        this.connectStart = SystemClock.elapsedRealtime();
    }

    /**
     * ms since the connect started.
     */
    public long getDuration() {
        return SystemClock.elapsedRealtime() - connectStart;
    }

    /**
     * "ipv6" for an IPv6 host, else "ipv4".
     */
    public String getFamily() {
        return IpAddressUtil.getInstance().isIPv6Address(host) ? "ipv6" : "ipv4";
    }

    public String describe() {
        return toDetailString();
    }

    public static String toLogString(LinkAddress address) {
        return address == null ? "null" : address.toDetailString();
    }

    public String toDetailString() {
        return "LinkAddress{" + linkType + " " + this + ", default=" + defaultLink + "}";
    }

    @Override
    public String toString() {
        return host + ":" + port;
    }

    /**
     * Where the address was taken from: an address lookup (0) or the built-in defaults (1).
     */
    public enum Operation {
        LBS,
        DEFAULT;

        public int getOperationType() {
            return ordinal();
        }
    }

    public enum LinkProtocol {
        TCP("link"),
        TLS("tls"),
        WEBSOCKET("websocket"),
        QUIC("quic");

        private final String lbsLinkKey;

        LinkProtocol(String lbsLinkKey) {
            this.lbsLinkKey = lbsLinkKey;
        }

        /**
         * The key of this protocol's address list under "common" in an LBS response.
         */
        public String getLbsLinkKey() {
            return lbsLinkKey;
        }
    }
}
