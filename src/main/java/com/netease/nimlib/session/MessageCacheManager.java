package com.netease.nimlib.session;

import android.text.TextUtils;

import com.netease.nimlib.push.packet.pack.PushPacket;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The message packets seen, by message client id (tag 11), so that a message pushed again (or
 * an edit of a message whose push was seen) is told apart from one seen for the first time.
 */
public final class MessageCacheManager {

    private static final MessageCacheManager instance = new MessageCacheManager();

    private final Map<String, CacheEntry> entries = new ConcurrentHashMap<>();
    private final AtomicLong taskIds = new AtomicLong();

    private MessageCacheManager() {
    }

    public static MessageCacheManager getInstance() {
        return instance;
    }

    /**
     * Packets can be cached when there are some and each has a client id.
     */
    public static boolean isCacheable(List<PushPacket> packets) {
        if (packets == null || packets.isEmpty()) {
            return false;
        }
        for (PushPacket packet : packets) {
            if (packet == null || TextUtils.isEmpty(packet.getString(11))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Keeps the packets' client ids; the result holds the packets not seen before (in their order)
     * and, when there are any, the id of the task that handles them (0 for none). Online tells
     * pushed packets from synced ones; both count as seen.
     */
    public CacheResult cachePackets(List<PushPacket> packets, boolean online) {
        List<PushPacket> fresh = new ArrayList<>();
        for (PushPacket packet : packets) {
            String uuid = packet.getString(11);
            if (entries.putIfAbsent(uuid, new CacheEntry(uuid, true)) == null) {
                fresh.add(packet);
            }
        }
        return new CacheResult(fresh, fresh.isEmpty() ? 0 : taskIds.incrementAndGet());
    }

    /**
     * One update a packet of the result, none of them handled.
     */
    public List<Update> buildUpdates(CacheResult result) {
        return buildUpdates(result, Collections.<String>emptySet(), Collections.<PushPacket>emptyList());
    }

    /**
     * One update a packet of the result: handled when its client id is among the handled ones
     * (and its packet among the remaining ones).
     */
    public List<Update> buildUpdates(CacheResult result, Set<String> processedIds, List<PushPacket> remainingPackets) {
        List<Update> updates = new ArrayList<>(result.getMessages().size());
        for (PushPacket packet : result.getMessages()) {
            String uuid = packet.getString(11);
            boolean processed = processedIds.contains(uuid) && remainingPackets.contains(packet);
            CacheEntry entry = entries.get(uuid);
            updates.add(new Update(uuid, packet, processed, entry == null ? null : entry.message));
        }
        return updates;
    }

    /**
     * The entry of the packet's message: first seen when this lookup made it.
     */
    public CacheEntry lookup(PushPacket packet) {
        String uuid = packet.getString(11);
        CacheEntry made = new CacheEntry(uuid, true);
        CacheEntry kept = entries.putIfAbsent(uuid, made);
        if (kept == null) {
            return made;
        }
        kept.firstSeen = false;
        return kept;
    }

    /**
     * The entry holds the stored message (null: none stored).
     */
    public void update(CacheEntry entry, IMMessageImpl message) {
        if (entry != null) {
            entry.message = message;
        }
    }

    public static final class CacheEntry {
        private final String uuid;
        private volatile boolean firstSeen;
        private volatile IMMessageImpl message;

        CacheEntry(String uuid, boolean firstSeen) {
            this.uuid = uuid;
            this.firstSeen = firstSeen;
        }

        public String getUuid() {
            return uuid;
        }

        public boolean isFirstSeen() {
            return firstSeen;
        }

        public IMMessageImpl getMessage() {
            return message;
        }
    }

    public static final class CacheResult {
        private final List<PushPacket> messages;
        private final long taskId;

        CacheResult(List<PushPacket> messages, long taskId) {
            this.messages = messages;
            this.taskId = taskId;
        }

        public List<PushPacket> getMessages() {
            return messages;
        }

        public long getTaskId() {
            return taskId;
        }
    }

    /**
     * What became of one cached packet: its message's client id, the packet, whether it was
     * handled, and the stored message when one is known.
     */
    public static final class Update {
        private final String uuid;
        private final PushPacket packet;
        private final boolean processed;
        private final IMMessageImpl message;

        Update(String uuid, PushPacket packet, boolean processed, IMMessageImpl message) {
            this.uuid = uuid;
            this.packet = packet;
            this.processed = processed;
            this.message = message;
        }

        public String getUuid() {
            return uuid;
        }

        public PushPacket getPacket() {
            return packet;
        }

        public boolean isProcessed() {
            return processed;
        }

        public IMMessageImpl getMessage() {
            return message;
        }
    }
}
