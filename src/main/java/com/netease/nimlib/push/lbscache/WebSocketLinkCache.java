/*
 * Lazily created singleton cache for WebSocket links. It uses the base address creation and
 * accepts every entry. In WebSocket mode it seeds the list from the configured server addresses
 * when no persisted response has filled it.
 */
package com.netease.nimlib.push.lbscache;

import com.netease.nimlib.SdkConfig;
import com.netease.nimlib.argcheck.CollectionUtils;
import com.netease.nimlib.push.net.lbs.LinkAddress;
import com.netease.nimlib.push.net.lbs.LinkAddress.LinkProtocol;

/**
 * Link缓存管理，负责缓存住所有的WebSocket link，并管理相关的link的获取和回调
 */
public class WebSocketLinkCache extends LbsLinkCache {

    private static WebSocketLinkCache instance;

    /**
     * The base constructor has already applied any persisted response, so seeding happens only if
     * the list is still empty. Seeded links are not persisted, and any later apply clears them.
     */
    private WebSocketLinkCache() {
        if (SdkConfig.isWebSocketMode() && CollectionUtils.isEmpty(links)) {
            for (String link : SdkConfig.getOptions().getServerAddresses().getWebSocketLinks()) {
                LinkAddress linkAddress = new LinkAddress(link);
                linkAddress.setLinkType(LinkProtocol.WEBSOCKET);
                linkAddress.setDefaultLink(false);
                links.add(linkAddress);
            }
        }
    }

    public static synchronized WebSocketLinkCache persistKey() {
        if (instance == null) {
            instance = new WebSocketLinkCache();
        }
        return instance;
    }

    @Override
    public LinkProtocol getLinkType() {
        return LinkProtocol.WEBSOCKET;
    }
}
