/*
 * The last address-lookup answers of this process, per app key and per room of the app key, with
 * the time they came; a room entered again starts from them before a new lookup answers.
 */
package com.netease.nimlib.chatroom;

import com.netease.nimlib.push.net.lbs.LinkAddress;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class RuntimeLbsCache {

    /**
     * Keyed by "appKey:roomId" (see roomKey). Because this is a ConcurrentHashMap, removeEntry can
     * iterate it while other threads write, with no ConcurrentModificationException.
     */
    private static final Map<String, Snapshot> roomSnapshots = new ConcurrentHashMap<>();

    private static final Map<String, Snapshot> appKeySnapshots = new ConcurrentHashMap<>();

    private RuntimeLbsCache() {
    }

    private static String roomKey(String appKey, String roomId) {
        return appKey + ":" + roomId;
    }

    public static Snapshot getRoomSnapshot(String appKey, String roomId) {
        return roomSnapshots.get(roomKey(appKey, roomId));
    }

    public static Snapshot getAppKeySnapshot(String appKey) {
        return appKeySnapshots.get(appKey);
    }

    /**
     * A newer answer for the same key replaces the older one; the two are not merged.
     */
    public static void saveEntry(String appKey, String roomId, LbsResponse response, long timestamp) {
        roomSnapshots.put(roomKey(appKey, roomId), new Snapshot(response, timestamp));
    }

    public static void saveSnapshot(String appKey, LbsResponse response, long timestamp) {
        appKeySnapshots.put(appKey, new Snapshot(response, timestamp));
    }

    /**
     * Drops the app key's room entries and snapshot that hold this answer.
     */
    public static void removeEntry(String appKey, String rawBody) {
        // The trailing colon keeps one app key from matching the entries of a longer one:
        // "abc:room" does not start with "ab:".
        String prefix = appKey + ":";
        for (Iterator<Map.Entry<String, Snapshot>> it = roomSnapshots.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Snapshot> entry = it.next();
            // Entries are matched by the answer's raw text, so only those built from this exact
            // answer go; a room already saved with a newer answer stays.
            if (entry.getKey().startsWith(prefix) && entry.getValue().rawBody.equals(rawBody)) {
                it.remove();
            }
        }
        Snapshot snapshot = appKeySnapshots.get(appKey);
        // The app-key snapshot is checked the same way, so one built from a different answer is
        // kept.
        if (snapshot != null && snapshot.rawBody.equals(rawBody)) {
            appKeySnapshots.remove(appKey);
        }
    }

    public static final class Snapshot {
        private final String rawBody;
        private final List<LinkAddress> tcpLinks;
        private final List<LinkAddress> websocketLinks;
        private final List<LinkAddress> quicLinks;
        private final long timestamp;
        private final long ttl;

        Snapshot(LbsResponse response, long timestamp) {
            // A null body is stored as "", so the equals calls in removeEntry always have a
            // non-null receiver.
            this.rawBody = response.getRawBody() == null ? "" : response.getRawBody();
            // These are the answer's own list objects, not copies.
            this.tcpLinks = response.getTcpLinks();
            this.websocketLinks = response.getWebsocketLinks();
            this.quicLinks = response.getQuicLinks();
            this.timestamp = timestamp;
            // The ttl is in ms, as LbsResponse gives it, and is 0 when the answer had none.
            this.ttl = response.getTtl();
        }

        /**
         * All links of the answer, of every protocol.
         */
        public List<LinkAddress> getLinks() {
            // Builds a new list on each call: TCP first, then websocket, then QUIC. Two TCP links
            // and one QUIC link give three entries, with the TCP ones first.
            List<LinkAddress> links = new ArrayList<>(tcpLinks);
            links.addAll(websocketLinks);
            links.addAll(quicLinks);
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

        public long getTimestamp() {
            return timestamp;
        }

        public long getTtl() {
            return ttl;
        }
    }
}
