/*
 * Singleton cache for TLS links. Entries become TlsLinkAddress and are kept only when valid and
 * with a positive port. Until a live response has loaded, getCurrentLink first offers LbsManager's
 * current response as a snapshot, so addresses can be served before the callback fires.
 */
package com.netease.nimlib.push.lbscache;

import com.netease.nimlib.push.net.lbs.LbsManager;
import com.netease.nimlib.push.net.lbs.LinkAddress;
import com.netease.nimlib.push.net.lbs.LinkAddress.LinkProtocol;
import com.netease.nimlib.push.tls.TlsLinkAddress;

public class TlsLinkCache extends LbsLinkCache {

    private static TlsLinkCache instance;

    /**
     * Passes true, so the singleton registers the LBS callback.
     */
    private TlsLinkCache() {
        this(true);
    }

    public static synchronized TlsLinkCache persistKey() {
        if (instance == null) {
            instance = new TlsLinkCache();
        }
        return instance;
    }

    @Override
    public LinkProtocol getLinkType() {
        return LinkProtocol.TLS;
    }

    @Override
    public synchronized LinkAddress getCurrentLink() {
        if (!liveLoaded) {
            onLbsSnapshot(LbsManager.getInstance().getLbsResponse());
        }
        return super.getCurrentLink();
    }

    /**
     * Public, so a caller can build a separate instance, and by passing false can skip the
     * callback registration.
     */
    public TlsLinkCache(boolean shouldUseLbsCallback) {
        super(shouldUseLbsCallback);
    }

    @Override
    public boolean isValidLink(LinkAddress link) {
        return link instanceof TlsLinkAddress && link.isValid() && link.port > 0;
    }

    @Override
    public LinkAddress createLink(String host) {
        return new TlsLinkAddress(host);
    }
}
