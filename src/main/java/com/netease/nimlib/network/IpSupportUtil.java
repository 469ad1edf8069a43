/*
 * getIpSupport goes through the active network's link addresses, setting index 0 for any IPv4
 * address and index 1 for any IPv6 address that is not link-local. A null context, connectivity
 * service, active network or link properties returns {false, false}. For example, an IPv4 address
 * plus only a link-local IPv6 address returns {true, false}.
 */
package com.netease.nimlib.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;

/**
 * Which IP families the active network has addresses of: {IPv4, IPv6}.
 */
public final class IpSupportUtil {

    private IpSupportUtil() {
    }

    public static boolean[] getIpSupport(Context context) {
        boolean[] support = new boolean[2];
        ConnectivityManager cm = context == null ? null : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = cm == null ? null : cm.getActiveNetwork();
        LinkProperties properties = network == null ? null : cm.getLinkProperties(network);
        if (properties == null) {
            return support;
        }
        for (LinkAddress linkAddress : properties.getLinkAddresses()) {
            InetAddress address = linkAddress.getAddress();
            if (address instanceof Inet4Address) {
                support[0] = true;
            } else if (address instanceof Inet6Address && !address.isLinkLocalAddress()) {
                support[1] = true;
            }
        }
        return support;
    }
}
