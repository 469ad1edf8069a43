/*
 * Decides whether a string is an IPv4 or an IPv6 literal by parsing it with Guava, never resolving
 * a name; one shared instance serves every caller.
 */
package com.netease.nimlib.net.address.util;

import com.google.common.net.InetAddresses;

import java.net.Inet4Address;
import java.net.Inet6Address;

/**
 * Tells IP literals apart (no name lookup).
 */
public final class IpAddressUtil {

    private static final IpAddressUtil instance = new IpAddressUtil();

    public static IpAddressUtil getInstance() {
        return instance;
    }

    public boolean isIPv4Address(String ip) {
        // isInetAddress guards forString, which throws on text that is no literal, so a host name
        // or null gives false here.
        return ip != null && InetAddresses.isInetAddress(ip) && InetAddresses.forString(ip) instanceof Inet4Address;
    }

    public boolean isIPv6Address(String ip) {
        return ip != null && InetAddresses.isInetAddress(ip) && InetAddresses.forString(ip) instanceof Inet6Address;
    }
}
