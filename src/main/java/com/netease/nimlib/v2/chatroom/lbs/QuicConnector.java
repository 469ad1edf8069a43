/*
 * Reads back the chat-room address answers LbsCacheStore keeps: the room's own, or the last one of
 * the app key, with when it came, how long it may be used and the network it came over.
 */
package com.netease.nimlib.v2.chatroom.lbs;

import com.netease.nimlib.chatroom.ChatroomUtils;
import com.netease.nimlib.chatroom.LbsCacheStore;
import com.netease.nimlib.push.net.lbs.LinkAddress;

import java.util.List;

public final class QuicConnector {

    private QuicConnector() {
    }

    public static Result lookupRoom(ChatroomLoginInfo info) {
        return LbsCacheStore.getRoomLinks(ChatroomUtils.getLbsKey(info), info.getRoomId());
    }

    public static Result lookupAppKey(ChatroomLoginInfo info) {
        return LbsCacheStore.getLinks(ChatroomUtils.getLbsKey(info));
    }

    /**
     * generation: the network type the answer came over.
     */
    public static final class Result {
        public final List<LinkAddress> tcpLinks;
        public final List<LinkAddress> websocketLinks;
        public final List<LinkAddress> quicLinks;
        public final long timestamp;
        public final long ttlMs;
        public final int generation;

        public Result(List<LinkAddress> tcpLinks, List<LinkAddress> websocketLinks, List<LinkAddress> quicLinks,
                      long timestamp, long ttlMs, int generation) {
            this.tcpLinks = tcpLinks;
            this.websocketLinks = websocketLinks;
            this.quicLinks = quicLinks;
            this.timestamp = timestamp;
            this.ttlMs = ttlMs;
            this.generation = generation;
        }
    }
}
