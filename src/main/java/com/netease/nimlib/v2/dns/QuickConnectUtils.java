/*
 * Resolves a host name into a connect address plus a dual-stack candidate list, and classifies IP
 * strings by family. resolveAddressWithTimeout runs the lookup on a fresh single-thread executor
 * and waits up to the given timeout. When dual-stack racing is enabled by the A/B config it
 * delegates to resolveAddress; otherwise it builds one InetSocketAddress with no dual-stack info.
 * resolveAddress returns a DnsResult holding the first usable address and a DnsAddressInfo with
 * the picked IPv4/IPv6 pair and every resolved address.
 */
package com.netease.nimlib.v2.dns;

import com.netease.nimlib.abtest.ABTestConfigHelper;
import com.netease.nimlib.argcheck.CollectionUtils;
import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.push.net.NetworkConfig;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class QuickConnectUtils {
    /**
     * Immutable pair in which either part may be null: firstAddress when nothing non-loopback
     * resolved or the host was empty, dualStackAddress when racing is disabled.
     */
    public static class DnsResult {
        private final InetSocketAddress firstAddress;
        private final NetworkConfig.DnsAddressInfo dualStackAddress;

        public DnsResult(InetSocketAddress firstAddress, NetworkConfig.DnsAddressInfo dualStackAddress) {
            this.firstAddress = firstAddress;
            this.dualStackAddress = dualStackAddress;
        }

        public InetSocketAddress getFirstAddress() {
            return firstAddress;
        }

        public NetworkConfig.DnsAddressInfo getDualStackAddress() {
            return dualStackAddress;
        }

        @Override
        public String toString() {
            return "DnsResult{" + "resolvedFirstAddress=" + firstAddress + ", resolvedDualStackAddress=" + dualStackAddress + '}';
        }
    }

    /**
     * Returns null when the lookup does not finish within the timeout or throws; on timeout the
     * task is cancelled with interruption. Each call creates its own executor and shuts it down in
     * finally, so no worker thread outlives the call.
     */
    public static DnsResult resolveAddressWithTimeout(final String host, final int port, long timeout, TimeUnit unit) {
        final ExecutorService executorService = Executors.newSingleThreadExecutor();
        Future<DnsResult> resultFuture = executorService.submit(new Callable<DnsResult>() {
            @Override
            public DnsResult call() throws Exception {
                if (ABTestConfigHelper.isDualStackRacingEnabled()) {
                    return resolveAddress(host, port);
                }
                // The InetSocketAddress constructor itself tries to resolve the host, so the
                // lookup still runs under the timeout; a failed lookup yields an unresolved
                // address rather than an exception.
                InetSocketAddress resolvedAddress = new InetSocketAddress(host, port);
                return new DnsResult(resolvedAddress, null);
            }
        });

        try {
            return resultFuture.get(timeout, unit);
        } catch (TimeoutException e) {
            Logger2.debug("QuickConnectUtils", "DNS resolution timed out, trying to cancel task...");
            resultFuture.cancel(true);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            executorService.shutdownNow();
        }

        return null;
    }

    /**
     * Never returns null. A null or empty host breaks out of the do/while(false) before any
     * lookup, giving a null first address and NONE mode; a failing lookup is logged and gives the
     * same NONE result.
     */
    public static DnsResult resolveAddress(String host, int port) {
        InetSocketAddress resolvedAddress = null;
        List<String> resolvedDualStackAddress = new ArrayList<>();
        List<String> allAddresses = new ArrayList<>();
        NetworkConfig.DnsAddressInfo dnsAddressInfo = new NetworkConfig.DnsAddressInfo(
                resolvedDualStackAddress, allAddresses, NetworkConfig.DnsMode.NONE);
        do {
            if (host == null || host.isEmpty()) {
                break;
            }
            try {
                InetAddress[] inetAddresses = InetAddress.getAllByName(host);
                Logger2.debug("QuickConnectUtils",
                        "resolveAddress " + host + ": " + CollectionUtils.format(Arrays.asList(inetAddresses)));
                List<String> ipV6List = new ArrayList<>();
                List<String> ipV4List = new ArrayList<>();
                // Loopback addresses go into allAddresses but never become the first address or a
                // dual-stack candidate. Example: resolver order [loopback, v4a, v6a, v4b] gives
                // firstAddress v4a:port and candidates {v4a or v4b, v6a}.
                for (InetAddress inetAddress : inetAddresses) {
                    allAddresses.add(inetAddress.getHostAddress());
                    if (!inetAddress.isLoopbackAddress()) {
                        if (resolvedAddress == null) {
                            resolvedAddress = new InetSocketAddress(inetAddress.getHostAddress(), port);
                        }
                        if (inetAddress instanceof Inet6Address) {
                            ipV6List.add(inetAddress.getHostAddress());
                        } else if (inetAddress instanceof Inet4Address) {
                            ipV4List.add(inetAddress.getHostAddress());
                        } else {
                            Logger2.error("QuickConnectUtils", "resolveAddress skip: " + inetAddress);
                        }
                    }
                }
                // At most one address per family is picked, uniformly at random, IPv4 first then
                // IPv6, so the list holds zero to two entries.
                if (!ipV4List.isEmpty()) {
                    int ipV4Index = new Random().nextInt(ipV4List.size());
                    resolvedDualStackAddress.add(ipV4List.get(ipV4Index));
                }
                if (!ipV6List.isEmpty()) {
                    int ipV6Index = new Random().nextInt(ipV6List.size());
                    resolvedDualStackAddress.add(ipV6List.get(ipV6Index));
                }

                // Mode becomes SYSTEM_DNS only when a candidate exists; a host resolving only to
                // loopback keeps mode NONE.
                if (!resolvedDualStackAddress.isEmpty()) {
                    dnsAddressInfo = new NetworkConfig.DnsAddressInfo(
                            resolvedDualStackAddress, allAddresses, NetworkConfig.DnsMode.SYSTEM_DNS);
                }
            } catch (Exception e) {
                Logger2.error("QuickConnectUtils", "resolveAddress " + host + " Exception: " + e, e);
            }
        } while (false);

        return new DnsResult(resolvedAddress, dnsAddressInfo);
    }

    /**
     * InetAddress.getByName also resolves non-literal names, so a host name is classified by its
     * first resolved address; any failure is logged and reported as false.
     */
    public static boolean isIpV6Address(String ipField) {
        try {
            InetAddress inetAddress = InetAddress.getByName(ipField);
            return inetAddress instanceof Inet6Address;
        } catch (Exception e) {
            Logger2.error("QuickConnectUtils", "isIpV6Ip " + ipField, e);
        }
        return false;
    }


    /**
     * Same as isIpV6Address but for IPv4; unparsable or unresolvable input gives false.
     */
    public static boolean isIpV4Address(String ipField) {
        try {
            InetAddress inetAddress = InetAddress.getByName(ipField);
            return inetAddress instanceof Inet4Address;
        } catch (Exception e) {
            Logger2.error("QuickConnectUtils", "isIpV4Ip " + ipField, e);
        }
        return false;
    }
}
