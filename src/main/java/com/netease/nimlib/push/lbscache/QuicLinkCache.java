/*
 * Lazily created singleton cache for QUIC links. Each LBS entry becomes a QuicLinkAddress and is
 * kept only if it is valid by its own rules. The default constructor registers the LBS callback.
 */
package com.netease.nimlib.push.lbscache;

import com.netease.nimlib.push.net.lbs.LinkAddress;
import com.netease.nimlib.push.net.lbs.LinkAddress.LinkProtocol;
import com.netease.nimlib.push.quic.QuicLinkAddress;

public class QuicLinkCache extends LbsLinkCache {

    private static QuicLinkCache instance;

    private QuicLinkCache() {
    }

    /**
     * Synchronized, so concurrent first calls create a single instance.
     */
    public static synchronized QuicLinkCache persistKey() {
        if (instance == null) {
            instance = new QuicLinkCache();
        }
        return instance;
    }

    @Override
    public LinkProtocol getLinkType() {
        return LinkProtocol.QUIC;
    }

    @Override
    public boolean isValidLink(LinkAddress link) {
        return link instanceof QuicLinkAddress && link.isValid();
    }

    @Override
    public LinkAddress createLink(String host) {
        return new QuicLinkAddress(host);
    }
}
