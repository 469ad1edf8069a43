/*
 * Builds an AppServiceConfig for a region from encoded string tables and rejects it if any value
 * is malformed. Each value is read by group name and index through EncodedConfigTable and
 * ConfigStringCodec, assembled into the config, and then checked field by field as a host name,
 * host[:port], https URL, IPv4 address or download URL template. Any read or check failure
 * surfaces as an IllegalStateException naming the field. For SG it also builds the CN config and
 * refuses an SG config that shares any collected endpoint with CN, and only the requested config
 * is logged.
 */
package com.netease.nimlib.appservice;

import com.netease.nimlib.sdk.NIMAppServiceRegion;
import text.MessageFormatter;

import java.net.URI;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class AppServiceConfigFactory {

    /**
     * Any region other than SG, null included, yields the CN config. Throws IllegalStateException
     * when a value can't be read or fails a check.
     */
    public static AppServiceConfig forRegion(NIMAppServiceRegion region) {
        return buildConfig(region, true);
    }

    /**
     * Reads entry resourceIndex of the CUSTOM_STATIC group; the group name is also handed to the
     * decoder, which mixes it into the key. Any RuntimeException is replaced by an
     * IllegalStateException naming the field, without the original cause.
     */
    private static String readCustomStaticValue(int resourceIndex, String fieldName) {
        try {
            return ConfigStringCodec.decode("CUSTOM_STATIC", resourceIndex, EncodedConfigTable.customStatic(resourceIndex));
        } catch (RuntimeException ignored) {
            throw newInvalidFieldException(fieldName);
        }
    }

    /**
     * Collects the raw strings, not parsed host names, of the single-valued IM, LBS, probe, A/B
     * test, compass primary, trace ping and IM NOS LBS fields plus the chatroom LBS list. Backups,
     * compass backups, common NOS fields and XSZ links are left out, so values shared through them
     * never count as overlap.
     */
    private static Set<String> collectHosts(AppServiceConfig config) {
        Set<String> hosts = new HashSet<>();
        hosts.add(config.getImLink());
        hosts.add(config.getImLbs());
        hosts.addAll(config.getChatroomLbs());
        hosts.add(config.getIpv4Probe());
        hosts.add(config.getIpv6Probe());
        hosts.add(config.getAbTestUrl());
        hosts.add(config.getCompassPrimaryUrl());
        hosts.add(config.getNetworkTracePingIp());
        hosts.add(config.getImNosLbs());
        return hosts;
    }

    private static void checkIpv4(String fieldName, String value) {
        if (value == null || !value.matches("(?:[0-9]{1,3}\\.){3}[0-9]{1,3}")) {
            throw newInvalidFieldException(fieldName);
        }
        // Every part has at most three digits, so parseInt can't overflow; a leading zero such as
        // "010" is read as 10 and accepted.
        String[] parts = value.split("\\.");
        for (String part : parts) {
            if (Integer.parseInt(part) > 255) {
                throw newInvalidFieldException(fieldName);
            }
        }
    }

    /**
     * Reads every field, builds the config, validates it, and for SG compares it against a freshly
     * built CN config. logConfig is false for that internal CN build, so only the requested config
     * reaches the log.
     */
    private static AppServiceConfig buildConfig(NIMAppServiceRegion requestedRegion, boolean logConfig) {
        // Normalizes the region: SG stays SG and everything else becomes CN; groupName then
        // selects the matching region table and decode key.
        NIMAppServiceRegion region = requestedRegion == NIMAppServiceRegion.NIMAppServiceRegionSG
                ? NIMAppServiceRegion.NIMAppServiceRegionSG : NIMAppServiceRegion.NIMAppServiceRegionCN;
        String groupName = region == NIMAppServiceRegion.NIMAppServiceRegionSG ? "SG" : "CN";

        // Region table indexes used here: 0 imLink, 1 imLbs, 2 chatroomLbs, 3 ipv4Probe, 4
        // ipv6Probe, 5 abTestUrl, 6 compassPrimaryUrl, 7 networkTracePingIp, 8 imNosLbs.
        String imLink = readRegionValue(groupName, 0, "imLink");
        String compassPrimaryUrl = readRegionValue(groupName, 6, "compassPrimaryUrl");

        // Only CN gets a compass backup, read from index 6 of the SG table; for SG it stays null
        // and is never used.
        String compassBackupUrl = null;
        if (region == NIMAppServiceRegion.NIMAppServiceRegionCN) {
            compassBackupUrl = readRegionValue("SG", 6, "compassBackupUrlSg");
        }

        // CUSTOM_STATIC indexes: 0 is the link, 1 to 4 the backups, 5 the WebSocket link. If any
        // two of the four backups are equal, validateHostList rejects the config.
        XszConfig xszConfig = new XszConfig(
                readCustomStaticValue(0, "xszLink"),
                Arrays.asList(
                        readCustomStaticValue(1, "xszLinkBackup1"),
                        readCustomStaticValue(2, "xszLinkBackup2"),
                        readCustomStaticValue(3, "xszLinkBackup3"),
                        readCustomStaticValue(4, "xszLinkBackup4")),
                Collections.singletonList(readCustomStaticValue(5, "xszWebSocketLink")));

        // COMMON index 4 is the main download host and 5 and 6 are extra match hosts. The
        // LinkedHashSet keeps the main host first and merges equal values without error, so
        // duplicates here are never reported.
        String nosDownloadHost = readCommonValue(4, "nosDownloadHost");
        Set<String> nosDownloadHosts = new LinkedHashSet<>(Arrays.asList(
                nosDownloadHost,
                readCommonValue(5, "nosDownloadMatchHost1"),
                readCommonValue(6, "nosDownloadMatchHost2")));

        String imLbs = readRegionValue(groupName, 1, "imLbs");
        String chatroomLbs = readRegionValue(groupName, 2, "chatroomLbs");
        String ipv4Probe = readRegionValue(groupName, 3, "ipv4Probe");
        String ipv6Probe = readRegionValue(groupName, 4, "ipv6Probe");
        String abTestUrl = readRegionValue(groupName, 5, "abTestUrl");
        String networkTracePingIp = readRegionValue(groupName, 7, "networkTracePingIp");

        // imLink is passed twice, so imIpv6Link always equals imLink, and both backup lists are
        // empty. CN compass backups are the SG compass entry followed by the CN primary; SG gets
        // none. COMMON indexes: 0 nosLbs, 1 upload link, 2 TLS host, 3 download template, 7
        // netPingHost.
        AppServiceConfig config = new AppServiceConfig(
                region,
                imLink,
                Collections.emptyList(),
                imLink,
                imLbs,
                Collections.emptyList(),
                Collections.singletonList(chatroomLbs),
                ipv4Probe,
                ipv6Probe,
                abTestUrl,
                compassPrimaryUrl,
                region == NIMAppServiceRegion.NIMAppServiceRegionCN
                        ? Arrays.asList(compassBackupUrl, compassPrimaryUrl)
                        : Collections.emptyList(),
                networkTracePingIp,
                readCommonValue(7, "netPingHost"),
                readCommonValue(0, "nosLbs"),
                readRegionValue(groupName, 8, "imNosLbs"),
                readCommonValue(1, "nosUploadDefaultLink"),
                readCommonValue(2, "nosUploadTlsHost"),
                readCommonValue(3, "nosDownloadUrlTemplate"),
                nosDownloadHost,
                nosDownloadHosts,
                xszConfig);

        // Validation runs before the overlap check, so a malformed SG value is reported under its
        // own field name rather than as sgRegionControlledFallback.
        validateConfig(config);
        // Restricting the check to SG also stops the nested CN build inside checkSgFallback from
        // recursing.
        if (region == NIMAppServiceRegion.NIMAppServiceRegionSG) {
            checkSgFallback(config);
        }
        if (logConfig) {
            config.logConfig();
        }
        return config;
    }

    /**
     * Builds and validates the CN config on every call, so a bad CN table makes SG fail too.
     * Throws as soon as any collected SG string exactly equals a collected CN string; for example
     * an SG imLbs equal to the CN imLbs fails.
     */
    private static void checkSgFallback(AppServiceConfig config) {
        Set<String> cnHosts = collectHosts(defaultCnConfig());
        Set<String> hosts = collectHosts(config);
        for (String host : hosts) {
            if (cnHosts.contains(host)) {
                throw newInvalidFieldException("sgRegionControlledFallback");
            }
        }
    }

    /**
     * Fails on a null collection, or when the HashSet copy is smaller than the input: ["a","a"]
     * gives 1 against 2. A Set argument can never trip this.
     */
    private static void validateNoDuplicates(String fieldName, Collection<String> values) {
        if (values == null || new HashSet<>(values).size() != values.size()) {
            throw newInvalidFieldException(fieldName);
        }
    }

    /**
     * A bare host name: non-empty, with no space, slash or colon, so schemes, paths and ports are
     * all rejected. Other characters are not checked.
     */
    private static void validateHostName(String fieldName, String value) {
        if (value == null || value.isEmpty() || value.contains(" ") || value.contains("/") || value.contains(":")) {
            throw newInvalidFieldException(fieldName);
        }
    }

    /**
     * The duplicate check runs first and also rejects a null list before the loop touches it.
     */
    private static void validateHostList(String fieldName, List<String> values) {
        validateNoDuplicates(fieldName, values);
        for (String value : values) {
            validateHostPort(fieldName, value);
        }
    }

    /**
     * Accepts host or host:port and rejects null, empty, any space, or a scheme separator.
     */
    private static void validateHostPort(String fieldName, String value) {
        if (value == null || value.isEmpty() || value.contains(" ") || value.contains("://")) {
            throw newInvalidFieldException(fieldName);
        }
        // Everything after the last colon must be a port from 1 to 65535: "h:443" passes, while
        // "h:0", "h:70000", "h:" and "h:abc" fail. With no colon the value counts as a plain host.
        int colonIndex = value.lastIndexOf(':');
        if (colonIndex < 0) {
            return;
        }
        try {
            int port = Integer.parseInt(value.substring(colonIndex + 1));
            if (port <= 0 || port > 65535) {
                throw newInvalidFieldException(fieldName);
            }
        } catch (NumberFormatException e) {
            // Only parse errors arrive here; the range failure above is an IllegalStateException
            // and passes through this handler.
            throw newInvalidFieldException(fieldName);
        }
    }

    /**
     * groupName is "CN" or "SG" and serves both as the table selector and as the decode key seed,
     * so the two must match.
     */
    private static String readRegionValue(String groupName, int resourceIndex, String fieldName) {
        try {
            return ConfigStringCodec.decode(groupName, resourceIndex, EncodedConfigTable.region(groupName, resourceIndex));
        } catch (RuntimeException ignored) {
            throw newInvalidFieldException(fieldName);
        }
    }

    /**
     * COMMON entries are the same for both regions.
     */
    private static String readCommonValue(int resourceIndex, String fieldName) {
        try {
            return ConfigStringCodec.decode("COMMON", resourceIndex, EncodedConfigTable.common(resourceIndex));
        } catch (RuntimeException ignored) {
            throw newInvalidFieldException(fieldName);
        }
    }

    /**
     * Checks every field except region. The first failure throws, so the order only decides which
     * field is named when several are bad.
     */
    private static void validateConfig(AppServiceConfig appServiceConfig) {
        validateHostPort("imLink", appServiceConfig.getImLink());
        validateHostPort("imIpv6Link", appServiceConfig.getImIpv6Link());
        validateHttpsUrl("imLbs", appServiceConfig.getImLbs());
        validateUrlList("chatroomLbs", appServiceConfig.getChatroomLbs());
        validateHttpsUrl("ipv4Probe", appServiceConfig.getIpv4Probe());
        validateHttpsUrl("ipv6Probe", appServiceConfig.getIpv6Probe());
        validateHttpsUrl("abTestUrl", appServiceConfig.getAbTestUrl());
        validateHttpsUrl("compassPrimaryUrl", appServiceConfig.getCompassPrimaryUrl());
        validateUrlList("compassBackupUrls", appServiceConfig.getCompassBackupUrls());
        checkIpv4("networkTracePingIp", appServiceConfig.getNetworkTracePingIp());
        validateHostName("netPingHost", appServiceConfig.getNetPingHost());
        validateHttpsUrl("nosLbs", appServiceConfig.getNosLbs());
        validateHttpsUrl("imNosLbs", appServiceConfig.getImNosLbs());
        validateHttpsUrl("nosUploadDefaultLink", appServiceConfig.getNosUploadDefaultLink());
        validateHostName("nosUploadTlsHost", appServiceConfig.getNosUploadTlsHost());
        validateHostName("nosDownloadHost", appServiceConfig.getNosDownloadHost());
        validateUrls("nosDownloadHosts", appServiceConfig.getNosDownloadHosts());
        // Both literal placeholders must appear; their order and count are not checked.
        if (!appServiceConfig.getNosDownloadUrlTemplate().contains("{bucket}") || !appServiceConfig.getNosDownloadUrlTemplate().contains("{object}")) {
            throw newInvalidFieldException("nosDownloadUrlTemplate");
        }
        validateHostPort("xszLink", appServiceConfig.getXszConfig().getLink());
        validateHostList("xszLinkBackup", appServiceConfig.getXszConfig().getLinkBackups());
        validateHostList("xszWebSocketLinks", appServiceConfig.getXszConfig().getWebSocketLinks());
    }

    /**
     * Builds and validates the CN config without logging it; used only as the reference in
     * checkSgFallback.
     */
    private static AppServiceConfig defaultCnConfig() {
        return buildConfig(NIMAppServiceRegion.NIMAppServiceRegionCN, false);
    }

    /**
     * Each entry must be a distinct https URL that has a host.
     */
    private static void validateUrlList(String fieldName, List<String> values) {
        validateNoDuplicates(fieldName, values);
        for (String value : values) {
            validateHttpsUrl(fieldName, value);
        }
    }

    /**
     * Entries are checked as bare host names with no scheme, port or path, after the duplicate
     * check.
     */
    private static void validateUrls(String fieldName, Collection<String> hosts) {
        validateNoDuplicates(fieldName, hosts);
        for (String host : hosts) {
            validateHostName(fieldName, host);
        }
    }

    private static void validateHttpsUrl(String fieldName, String value) {
        try {
            URI uri = URI.create(value);
            if (!"https".equals(uri.getScheme()) || uri.getHost() == null || uri.getHost().isEmpty()) {
                throw newInvalidFieldException(fieldName);
            }
        } catch (RuntimeException e) {
            throw newInvalidFieldException(fieldName);
        }
    }

    /**
     * Returns rather than throws, so every call site writes throw itself; the message is built
     * from a fixed prefix and the field name.
     */
    private static IllegalStateException newInvalidFieldException(String fieldName) {
        return new IllegalStateException(MessageFormatter.join("invalid app service config field: ", fieldName));
    }
}
