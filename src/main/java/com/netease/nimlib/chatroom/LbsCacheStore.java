/*
 * The chat-room address answers of this process, per lookup key (app key) and per room of it,
 * with when they came and the network they came over; QuicConnector reads them back.
 */
package com.netease.nimlib.chatroom;

import com.netease.nimlib.v2.chatroom.lbs.QuicConnector;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class LbsCacheStore {

    private static final Map<String, String> versions = new ConcurrentHashMap<>();
    /**
     * Answers for one room and answers for the whole lookup key are kept in separate maps, so a
     * room's own answer never replaces the key's general one.
     */
    private static final Map<String, QuicConnector.Result> roomLinks = new ConcurrentHashMap<>();
    private static final Map<String, QuicConnector.Result> links = new ConcurrentHashMap<>();

    private LbsCacheStore() {
    }

    public static void putLinkVersion(String lbsKey, String version) {
        // A null key or version is ignored rather than stored.
        if (lbsKey != null && version != null) {
            versions.put(lbsKey, version);
        }
    }

    public static void putRoomLinks(String lbsKey, String roomId, LbsResponse response, long timestamp, int networkType) {
        // Room entries are keyed "lbsKey:roomId", so rooms of different lookup keys can share one
        // map.
        roomLinks.put(lbsKey + ":" + roomId, toResult(response, timestamp, networkType));
    }

    public static void putLinks(String lbsKey, LbsResponse response, long timestamp, int networkType) {
        links.put(lbsKey, toResult(response, timestamp, networkType));
    }

    public static QuicConnector.Result getRoomLinks(String lbsKey, String roomId) {
        // A null key reads as no entry without touching the map.
        return lbsKey == null ? null : roomLinks.get(lbsKey + ":" + roomId);
    }

    public static QuicConnector.Result getLinks(String lbsKey) {
        return lbsKey == null ? null : links.get(lbsKey);
    }

    /**
     * Converts at write time, so a reader gets a Result holding the three link lists, the time of
     * arrival, the ttl in ms and the network type.
     */
    private static QuicConnector.Result toResult(LbsResponse response, long timestamp, int networkType) {
        return new QuicConnector.Result(response.getTcpLinks(), response.getWebsocketLinks(), response.getQuicLinks(),
                timestamp, response.getTtl(), networkType);
    }
}
