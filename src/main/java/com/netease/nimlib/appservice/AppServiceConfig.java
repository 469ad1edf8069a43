/*
 * Holds one region's resolved service endpoints: the IM link with backups and an IPv6 link, the
 * LBS addresses, network probes, the A/B test and compass URLs, trace and ping targets, the NOS
 * upload and download settings, and an XszConfig. Every field is final and set once in the
 * constructor. List and set arguments are copied into unmodifiable collections there, so later
 * changes to the caller's collections are not seen and the getters can hand out the stored objects
 * directly. logConfig writes all fields to Logger2 in grouped lines and never lets a failure
 * escape.
 */
package com.netease.nimlib.appservice;

import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.sdk.NIMAppServiceRegion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class AppServiceConfig {
    private final NIMAppServiceRegion region;
    private final String imLink;
    private final String imLbs;
    /**
     * Each List field holds an unmodifiable copy made by copyList, so a caller trying to add or
     * remove through a getter gets UnsupportedOperationException.
     */
    private final List<String> chatroomLbs;
    private final String ipv4Probe;
    private final String ipv6Probe;
    private final String abTestUrl;
    private final String compassPrimaryUrl;
    private final List<String> imLinkBackups;
    private final List<String> imLbsBackups;
    private final List<String> compassBackupUrls;
    private final String imIpv6Link;
    private final String networkTracePingIp;
    private final String netPingHost;
    private final String nosLbs;
    private final String imNosLbs;
    private final String nosUploadDefaultLink;
    private final String nosUploadTlsHost;
    private final String nosDownloadUrlTemplate;
    private final String nosDownloadHost;
    /**
     * An unmodifiable LinkedHashSet copy: iteration follows the order supplied, and equal entries
     * in the argument collapse into one, so three supplied hosts can come out as fewer.
     */
    private final Set<String> nosDownloadHosts;
    /**
     * Stored by reference without any copy, unlike the collection fields.
     */
    private final XszConfig xszConfig;

    /**
     * Single-valued arguments are stored as given, null included; only the collections are copied.
     * A null list or set makes the ArrayList or LinkedHashSet copy constructor throw
     * NullPointerException, which is why the factory passes empty lists rather than null for
     * unused backups.
     */
    public AppServiceConfig(NIMAppServiceRegion region,
                             String imLink,
                             List<String> imLinkBackups,
                             String imIpv6Link,
                             String imLbs,
                             List<String> imLbsBackups,
                             List<String> chatroomLbs,
                             String ipv4Probe,
                             String ipv6Probe,
                             String abTestUrl,
                             String compassPrimaryUrl,
                             List<String> compassBackupUrls,
                             String networkTracePingIp,
                             String netPingHost,
                             String nosLbs,
                             String imNosLbs,
                             String nosUploadDefaultLink,
                             String nosUploadTlsHost,
                             String nosDownloadUrlTemplate,
                             String nosDownloadHost,
                             Set<String> nosDownloadHosts,
                             XszConfig xszConfig) {
        this.region = region;
        this.imLink = imLink;
        this.imLinkBackups = copyList(imLinkBackups);
        this.imIpv6Link = imIpv6Link;
        this.imLbs = imLbs;
        this.imLbsBackups = copyList(imLbsBackups);
        this.chatroomLbs = copyList(chatroomLbs);
        this.ipv4Probe = ipv4Probe;
        this.ipv6Probe = ipv6Probe;
        this.abTestUrl = abTestUrl;
        this.compassPrimaryUrl = compassPrimaryUrl;
        this.compassBackupUrls = copyList(compassBackupUrls);
        this.networkTracePingIp = networkTracePingIp;
        this.netPingHost = netPingHost;
        this.nosLbs = nosLbs;
        this.imNosLbs = imNosLbs;
        this.nosUploadDefaultLink = nosUploadDefaultLink;
        this.nosUploadTlsHost = nosUploadTlsHost;
        this.nosDownloadUrlTemplate = nosDownloadUrlTemplate;
        this.nosDownloadHost = nosDownloadHost;
        // The LinkedHashSet keeps the caller's order, so the first host supplied stays first when
        // the set is iterated or logged.
        this.nosDownloadHosts = Collections.unmodifiableSet(new LinkedHashSet<>(nosDownloadHosts));
        this.xszConfig = xszConfig;
    }

    public NIMAppServiceRegion getRegion() {
        return region;
    }

    public String getImLink() {
        return imLink;
    }

    /**
     * Returns the stored unmodifiable list itself; no new copy is made per call.
     */
    public List<String> getImLinkBackups() {
        return imLinkBackups;
    }

    public String getImIpv6Link() {
        return imIpv6Link;
    }

    public String getImLbs() {
        return imLbs;
    }

    public List<String> getImLbsBackups() {
        return imLbsBackups;
    }

    public List<String> getChatroomLbs() {
        return chatroomLbs;
    }

    public String getIpv4Probe() {
        return ipv4Probe;
    }

    public String getIpv6Probe() {
        return ipv6Probe;
    }

    public String getAbTestUrl() {
        return abTestUrl;
    }

    public String getCompassPrimaryUrl() {
        return compassPrimaryUrl;
    }

    public List<String> getCompassBackupUrls() {
        return compassBackupUrls;
    }

    public String getNetworkTracePingIp() {
        return networkTracePingIp;
    }

    public String getNetPingHost() {
        return netPingHost;
    }

    public String getNosLbs() {
        return nosLbs;
    }

    public String getImNosLbs() {
        return imNosLbs;
    }

    public String getNosUploadDefaultLink() {
        return nosUploadDefaultLink;
    }

    public String getNosUploadTlsHost() {
        return nosUploadTlsHost;
    }

    public String getNosDownloadUrlTemplate() {
        return nosDownloadUrlTemplate;
    }

    public String getNosDownloadHost() {
        return nosDownloadHost;
    }

    public Set<String> getNosDownloadHosts() {
        return nosDownloadHosts;
    }

    public XszConfig getXszConfig() {
        return xszConfig;
    }

    /**
     * Writes the fields as several info lines under one tag. Any Throwable is swallowed, so lines
     * already written stay in the log and the rest are skipped; for example a null xszConfig fails
     * only at the last line.
     */
    public void logConfig() {
        try {
            Logger2.info("AppServiceConfig", "region=" + region);
            Logger2.info("AppServiceConfig", "imLink=" + imLink + " imLinkBackup=" + imLinkBackups + " imIpv6Link=" + imIpv6Link);
            Logger2.info("AppServiceConfig", "imLbs=" + imLbs + " imLbsBackup=" + imLbsBackups + " chatroomLbs=" + chatroomLbs);
            Logger2.info("AppServiceConfig", "ipv4Probe=" + ipv4Probe + " ipv6Probe=" + ipv6Probe + " abTestUrl=" + abTestUrl
                    + " networkTracePingIp=" + networkTracePingIp + " netPingHost=" + netPingHost);
            Logger2.info("AppServiceConfig", "compassPrimaryUrl=" + compassPrimaryUrl + " compassBackupUrls=" + compassBackupUrls);
            Logger2.info("AppServiceConfig", "nosLbs=" + nosLbs + " imNosLbs=" + imNosLbs
                    + " nosUploadDefaultLink=" + nosUploadDefaultLink + " nosUploadTlsHost=" + nosUploadTlsHost
                    + " nosDownloadUrlTemplate=" + nosDownloadUrlTemplate + " nosDownloadHost=" + nosDownloadHost
                    + " nosDownloadHosts=" + nosDownloadHosts);
            // Dereferences xszConfig, so this is the line that throws when it is null; the catch
            // below absorbs that.
            Logger2.info("AppServiceConfig", "xszLink=" + xszConfig.getLink() + " xszLinkBackup=" + xszConfig.getLinkBackups()
                    + " xszWebSocketLinks=" + xszConfig.getWebSocketLinks());
        } catch (Throwable ignored) {
            // Logging failures are ignored.
        }
    }

    /**
     * Copies first, then wraps, so the result neither reflects nor allows changes. Null elements
     * are kept as they are; only a null list itself throws.
     */
    private static <T> List<T> copyList(List<T> values) {
        return Collections.unmodifiableList(new ArrayList<>(values));
    }
}
