/*
 * Holds, per chat-room instance id, the room packet last given to update, in one process-wide
 * instance. The key is ChatroomInstance.getInstanceId(), so remove takes that same int. A later
 * update for the same instance replaces its packet, and the concurrent map takes calls from
 * several threads.
 */
package com.netease.nimlib.v2.chatroom.cache;

import com.netease.nimlib.push.packet.pack.PushPacket;
import com.netease.nimlib.v2.chatroom.ChatroomInstance;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The room packet of each entered chat-room instance, kept from enter until leave.
 */
public class ChatroomCache {

    private static final ChatroomCache INSTANCE = new ChatroomCache();

    private final Map<Integer, PushPacket> rooms = new ConcurrentHashMap<>();

    public static ChatroomCache getInstance() {
        return INSTANCE;
    }

    public void update(ChatroomInstance chatroom, PushPacket roomPacket) {
        rooms.put(chatroom.getInstanceId(), roomPacket);
    }

    public void remove(int instanceId) {
        rooms.remove(instanceId);
    }
}
