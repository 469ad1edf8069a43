/*
 * The chat-room links used when no address can be looked up: the ones set in the SDK's server
 * settings (ServerAddresses.chatroomDefaultLinks), for the SDK's region.
 */
package com.netease.nimlib.chatroom;

import com.netease.nimlib.SdkConfig;
import com.netease.nimlib.push.net.lbs.LinkAddress;
import com.netease.nimlib.sdk.NIMAppServiceRegion;
import com.netease.nimlib.sdk.SDKOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DefaultLinkSource {

    private DefaultLinkSource() {
    }

    /**
     * The valid default links; invalid when none of the set ones is a valid "host:port".
     */
    public static DefaultLinkResult resolve(String appKey) {
        // Options may be null; then no links are configured, the region falls back to
        // NIMAppServiceRegionCN and regionSource becomes "default".
        SDKOptions options = SdkConfig.getOptions();
        List<String> configured = options == null ? null : options.getServerAddresses().chatroomDefaultLinks;
        NIMAppServiceRegion region = options == null || options.appServiceRegion == null
                ? NIMAppServiceRegion.NIMAppServiceRegionCN : options.appServiceRegion;
        // Uses the same test as the region line above, so regionSource is "options" only when the
        // options really set a region.
        String regionSource = options == null || options.appServiceRegion == null ? "default" : "options";
        List<LinkAddress> links = new ArrayList<>();
        int invalid = 0;
        if (configured != null) {
            for (String link : configured) {
                // Each entry is parsed on its own, and an invalid one is counted and dropped
                // without spoiling the rest: two entries of which one fails isValid give one link
                // and an invalid count of 1.
                LinkAddress address = new LinkAddress(link);
                if (address.isValid()) {
                    address.setDefaultLink(true);
                    links.add(address);
                } else {
                    invalid++;
                }
            }
        }
        // The diagnostic is filled only when nothing is set at all. A list whose entries are all
        // invalid gives an empty diagnostic but still an invalid result, seen through
        // invalidLinkCount.
        String diagnostic = configured == null || configured.isEmpty() ? "no default links set, appKey=" + appKey : "";
        // The source is always "serverConfig". The region is the enum's name, e.g.
        // NIMAppServiceRegionCN when the options set no region.
        return new DefaultLinkResult(links, "serverConfig", region.name(), regionSource, invalid, diagnostic);
    }

    public static final class DefaultLinkResult {
        private final List<LinkAddress> defaultLinks;
        private final String source;
        private final String region;
        private final String regionSource;
        private final int invalidLinkCount;
        private final String diagnostic;

        DefaultLinkResult(List<LinkAddress> defaultLinks, String source, String region, String regionSource,
                          int invalidLinkCount, String diagnostic) {
            // Wrapped unmodifiable, so callers of getDefaultLinks cannot add or drop links from
            // the result.
            this.defaultLinks = Collections.unmodifiableList(defaultLinks);
            this.source = source;
            this.region = region;
            this.regionSource = regionSource;
            this.invalidLinkCount = invalidLinkCount;
            this.diagnostic = diagnostic;
        }

        /**
         * Validity rests only on the links kept, not on how many entries were invalid.
         */
        public boolean isValid() {
            return !defaultLinks.isEmpty();
        }

        public List<LinkAddress> getDefaultLinks() {
            return defaultLinks;
        }

        public String getSource() {
            return source;
        }

        public String getRegion() {
            return region;
        }

        public String getRegionSource() {
            return regionSource;
        }

        public int getInvalidLinkCount() {
            return invalidLinkCount;
        }

        public String getDiagnostic() {
            return diagnostic;
        }
    }
}
