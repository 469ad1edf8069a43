package com.netease.nimlib.push.net;

import com.netease.nimlib.push.net.lbs.ServerAddress;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The outcome of the last IPv4/IPv6 connect race, per link type.
 */
public final class IpRaceStatus {

    private static final Map<ServerAddress.LinkType, Boolean> IPV6_WON = new ConcurrentHashMap<>();

    private IpRaceStatus() {
    }

    public static boolean isIpv6Win(ServerAddress.LinkType linkType) {
        return Boolean.TRUE.equals(IPV6_WON.get(linkType));
    }
}
