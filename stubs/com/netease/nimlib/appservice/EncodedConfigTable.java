// Stands in for the SDK's encoded endpoint tables, whose entries (the vendor's server addresses)
// are not in the project. Each entry here is this machine's stand-in server, read from settings
// (system properties) with loopback defaults, in the format the factory checks for that field,
// and is stored encoded so that ConfigStringCodec reads it like a real entry:
//   nim.standin.host     CN host, an IPv4 address (default: the loopback address)
//   nim.standin.sg.host  SG host, an IPv4 address (default: the next loopback address)
//   nim.standin.port     the stand-in server's port (default 9443)
// A setting that can't be read (a port that is not a number) makes the entry unreadable.
package com.netease.nimlib.appservice;

import java.net.InetAddress;
import java.util.Arrays;

public final class EncodedConfigTable {

    private static final String DEFAULT_PORT = "9443";

    private EncodedConfigTable() {
    }

    /**
     * group CN or SG; 0 IM link, 1 IM LBS, 2 chat-room LBS, 3 IPv4 probe, 4 IPv6 probe, 5 A/B
     * test URL, 6 compass, 7 trace ping IPv4, 8 IM NOS LBS.
     */
    public static int[] region(String group, int index) {
        String host = "SG".equals(group) ? sgHost() : cnHost();
        String base = "https://" + host + ":" + port() + "/" + group.toLowerCase();
        String[] entries = {
                host + ":" + port(),
                base + "/lbs",
                base + "/chatroom/lbs",
                base + "/probe/v4",
                base + "/probe/v6",
                base + "/abtest",
                base + "/compass",
                host,
                base + "/nos/lbs"};
        return encode(group, index, entries[index]);
    }

    /**
     * 0 NOS LBS, 1 NOS upload link, 2 NOS upload TLS host, 3 download URL template, 4-6 download
     * hosts, 7 net ping host.
     */
    public static int[] common(int index) {
        String host = cnHost();
        String base = "https://" + host + ":" + port() + "/nos";
        String[] entries = {
                base + "/lbs",
                base + "/upload",
                host,
                base + "/{bucket}/{object}",
                host,
                InetAddress.getLoopbackAddress().getHostName(),
                sgHost(),
                host};
        return encode("COMMON", index, entries[index]);
    }

    /**
     * 0 xsz link, 1-4 its backups (the next ports), 5 xsz WebSocket link.
     */
    public static int[] customStatic(int index) {
        int port = port();
        String host = cnHost();
        String[] entries = {
                host + ":" + port,
                host + ":" + (port + 1),
                host + ":" + (port + 2),
                host + ":" + (port + 3),
                host + ":" + (port + 4),
                host + ":" + port};
        return encode("CUSTOM_STATIC", index, entries[index]);
    }

    private static String cnHost() {
        return System.getProperty("nim.standin.host", InetAddress.getLoopbackAddress().getHostAddress());
    }

    private static String sgHost() {
        String value = System.getProperty("nim.standin.sg.host");
        if (value != null) {
            return value;
        }
        byte[] next = InetAddress.getLoopbackAddress().getAddress().clone();
        next[next.length - 1]++;
        try {
            return InetAddress.getByAddress(next).getHostAddress();
        } catch (java.net.UnknownHostException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int port() {
        return Integer.parseInt(System.getProperty("nim.standin.port", DEFAULT_PORT));
    }

    /**
     * Finds, byte by byte, the table value that ConfigStringCodec reads back as the entry's next
     * character; the codec itself is the only reader of the key.
     */
    private static int[] encode(String group, int index, String value) {
        byte[] plain = value.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        int[] encoded = new int[plain.length];
        for (int i = 0; i < plain.length; i++) {
            String wanted = value.substring(0, i + 1);
            int[] prefix = Arrays.copyOf(encoded, i + 1);
            for (int candidate = 0; candidate < 256; candidate++) {
                prefix[i] = candidate;
                if (ConfigStringCodec.decode(group, index, prefix).equals(wanted)) {
                    encoded[i] = candidate;
                    break;
                }
            }
        }
        return encoded;
    }
}
