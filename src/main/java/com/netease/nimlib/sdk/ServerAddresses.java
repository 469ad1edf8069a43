/*
 * Where the SDK finds its servers: the LBS address lookup URL, the link used when no address can
 * be looked up, and the websocket links of websocket mode.
 */
package com.netease.nimlib.sdk;

import java.util.ArrayList;
import java.util.List;

public class ServerAddresses {

    /**
     * The LBS URL; the SDK asks it for the link addresses.
     */
    public String lbs;

    /**
     * "host:port" of the link used when LBS gives no address.
     */
    public String defaultLink;

    /**
     * "host:port" of QChat's own link (QChat logged in on its own, not bound to IM).
     */
    public String qchatLink;

    /**
     * The NOS upload address lookup URL; null takes the region's.
     */
    public String nosLbs;

    /**
     * The chat-room address lookup URLs; when empty, those of the region.
     */
    public List<String> chatroomLbs = new ArrayList<>();

    /**
     * "host:port" of the chat-room links used when no address can be looked up.
     */
    public List<String> chatroomDefaultLinks = new ArrayList<>();

    public List<String> webSocketLinks = new ArrayList<>();

    public List<String> getWebSocketLinks() {
        return webSocketLinks;
    }
}
