/*
 * The answer of the chat-room address lookup: JSON with the arrays "link" (TCP "ip:port"),
 * "weblink" (websocket) and "quiclink" ("ip:port@domain"), how long they may be used ("ttl", in
 * seconds) and the version of the address set ("version").
 */
package com.netease.nimlib.chatroom;

import com.netease.nimlib.push.net.lbs.LinkAddress;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class LbsResponse {

    private final String rawBody;
    private final List<LinkAddress> tcpLinks;
    private final List<LinkAddress> websocketLinks;
    private final List<LinkAddress> quicLinks;
    private final long ttlMs;
    private final String version;

    private LbsResponse(String rawBody, JSONObject json) {
        this.rawBody = rawBody;
        this.tcpLinks = links(json.optJSONArray("link"));
        this.websocketLinks = links(json.optJSONArray("weblink"));
        this.quicLinks = links(json.optJSONArray("quiclink"));
        this.ttlMs = json.optLong("ttl") * 1000L;
        this.version = json.optString("version");
    }

    /**
     * Throws IllegalArgumentException on a body that is not a JSON object.
     */
    public static LbsResponse parse(String body) {
        try {
            return new LbsResponse(body, new JSONObject(body));
        } catch (JSONException | NullPointerException e) {
            throw new IllegalArgumentException("not an address answer: " + body, e);
        }
    }

    private static List<LinkAddress> links(JSONArray array) {
        List<LinkAddress> links = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                String link = array.optString(i);
                if (link != null && !link.isEmpty()) {
                    links.add(new LinkAddress(link));
                }
            }
        }
        return links;
    }

    public List<LinkAddress> getTcpLinks() {
        return tcpLinks;
    }

    public List<LinkAddress> getWebsocketLinks() {
        return websocketLinks;
    }

    public List<LinkAddress> getQuicLinks() {
        return quicLinks;
    }

    /**
     * How long the addresses may be used, in ms; 0 when the answer gives no ttl.
     */
    public long getTtl() {
        return ttlMs;
    }

    public String getVersion() {
        return version;
    }

    public String getRawBody() {
        return rawBody;
    }
}
