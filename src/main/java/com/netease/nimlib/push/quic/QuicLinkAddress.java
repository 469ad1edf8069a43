/*
 * Parses a QUIC entry of the form "host@verifyDomain": the part before '@' goes to LinkAddress and
 * the part after becomes the verify domain. The trimmed raw string is kept for the format check
 * and detail output. Validity adds a 1–65535 port range and a single well-placed '@'.
 */
package com.netease.nimlib.push.quic;

import android.text.TextUtils;

import com.netease.nimlib.push.net.lbs.LinkAddress;

public class QuicLinkAddress extends LinkAddress {

    private final String rawLink;
    private final String quicVerifyDomain;

    public QuicLinkAddress(String linkAddress) {
        super(trimQuicHost(linkAddress));
        this.rawLink = trimLink(linkAddress);
        this.quicVerifyDomain = trimQuicVerifyDomain(linkAddress);
        setLinkType(LinkProtocol.QUIC);
    }

    /**
     * Example: " h@d " gives "h"; with no '@' the whole trimmed string is used; null gives "".
     */
    private static String trimQuicHost(String linkAddress) {
        String trimmed = trimLink(linkAddress);
        if (TextUtils.isEmpty(trimmed)) {
            return trimmed;
        }

        int separatorIndex = trimmed.indexOf('@');
        if (separatorIndex < 0) {
            return trimmed.trim();
        }
        return trimmed.substring(0, separatorIndex).trim();
    }

    /**
     * Returns "" for null, for no '@', or for '@' as the last character, as in "h@".
     */
    private static String trimQuicVerifyDomain(String linkAddress) {
        String trimmed = trimLink(linkAddress);
        if (TextUtils.isEmpty(trimmed)) {
            return "";
        }

        int separatorIndex = trimmed.indexOf('@');
        if (separatorIndex < 0 || separatorIndex + 1 >= trimmed.length()) {
            return "";
        }
        return trimmed.substring(separatorIndex + 1).trim();
    }

    private static String trimLink(String linkAddress) {
        return linkAddress == null ? "" : linkAddress.trim();
    }

    private boolean isDomainFormatValid() {
        int firstSeparatorIndex = rawLink.indexOf('@');
        if (firstSeparatorIndex < 0) {
            return true;
        }
        int lastSeparatorIndex = rawLink.lastIndexOf('@');
        return firstSeparatorIndex > 0 && firstSeparatorIndex == lastSeparatorIndex && !quicVerifyDomain.isEmpty();
    }

    @Override
    public String toString() {
        return super.toString();
    }

    @Override
    public boolean isValid() {
        return super.isValid() && port > 0 && port <= 65535 && isDomainFormatValid();
    }

    @Override
    public String toDetailString() {
        return "QuicLinkAddress{" +
                "rawLink='" + rawLink + '\'' +
                ", ip='" + host + '\'' +
                ", port=" + port +
                ", quicVerifyDomain='" + quicVerifyDomain + '\'' +
                ", isValid=" + isValid() +
                '}';
    }

    public String getQuicVerifyDomain() {
        return quicVerifyDomain;
    }
}
