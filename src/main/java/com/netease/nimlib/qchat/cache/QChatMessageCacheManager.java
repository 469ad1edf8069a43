/*
 * Keeps a newest-first list of recent QChat message packets for each server and channel, wrapped
 * as CachedMessage, both in memory and in the database through QChatMessageDBHelper. The public
 * post methods check the enable flag and lazy initialization, then queue the work on a named
 * handler, so cache updates run there; getMessages reads on the caller's thread. An incoming batch
 * is grouped by session key and sorted newest first. splitChannels then ranks channels for
 * eviction, and handleReferMessages deduplicates, trims and stores each kept channel with its
 * reply and thread refers resolved. Packets of type 1 or 2 only patch the refers of cached
 * messages, and missedUuids remembers refers not yet found so a later arrival can fill them in.
 */
package com.netease.nimlib.qchat.cache;

import android.os.Handler;
import android.util.Pair;

import com.netease.nimlib.SdkConfig;
import com.netease.nimlib.argcheck.CollectionUtils;
import com.netease.nimlib.argcheck.StringUtils;
import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.push.packet.pack.PushPacket;
import com.netease.nimlib.qchat.db.QChatDatabaseManager;
import com.netease.nimlib.sdk.qchat.model.QChatMessageCache;
import com.netease.nimlib.concurrent.handler.HandlerManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class QChatMessageCacheManager {

    private static final String TAG = "QChatMessageCacheManager";

    /**
     * Maps a session key ("serverId_channelId") to that channel's cached messages, newest first by
     * field 7. getCachedMessages fills it lazily from the database, and it is a ConcurrentHashMap
     * because getMessages reads it outside the handler.
     */
    private final Map<String, List<CachedMessage>> messagesByChannel;
    /**
     * Holds the newest message time seen for each tracked channel. It is loaded from the database
     * in initialize and is null until then. splitChannels ranks channels by it to choose
     * evictions, and a key missing here marks a channel as new.
     */
    private Map<String, Long> lastTimeByChannel;
    /**
     * Holds uuids that cached messages refer to but whose packets were not found when cached.
     * cacheMessages adds to it, and drops a uuid once a message with that uuid arrives and
     * applyToCache runs.
     */
    private Set<String> missedUuids;
    /**
     * Obtained only when the cache is enabled; every post method checks enabled before using it.
     */
    private Handler handler;
    /**
     * Set once loading succeeds, or at once when the cache is disabled, so while the database is
     * closed each later call retries the load.
     */
    private boolean initialized = false;
    /**
     * Read once from SdkConfig when the singleton is built, so later changes to the option have no
     * effect.
     */
    private final boolean enabled;

    /**
     * Limit passed to the merge in splitForSave that decides which of a channel's messages stay
     * cached.
     */
    private static final int MAX_MESSAGE_PER_CHANNEL = 20;
    /**
     * Once lastTimeByChannel tracks more channels than this, channels ranked past it by newest
     * time are evicted.
     */
    private static final int MAX_CHANNEL = 100;

    /**
     * Holder idiom: the JVM initializes this nested class, and so runs the constructor, on the
     * first getInstance call, and class initialization makes that thread-safe.
     */
    public static class SingletonHolder {
        private static final QChatMessageCacheManager INSTANCE = new QChatMessageCacheManager();

        public static QChatMessageCacheManager getInstance() {
            return INSTANCE;
        }
    }

    public static QChatMessageCacheManager getInstance() {
        return QChatMessageCacheManager.SingletonHolder.getInstance();
    }

    private QChatMessageCacheManager() {
        // The option is read here, so it has to be set before the first getInstance call to take
        // effect.
        boolean enabledQChatMessageCache = SdkConfig.getOptions().enabledQChatMessageCache;
        enabled = enabledQChatMessageCache;
        Logger2.d(TAG, "init QChatMessageCacheManager, enable: " + enabledQChatMessageCache
                + ", MAX_CHANNEL=" + MAX_CHANNEL
                + " MAX_MESSAGE_PER_CHANNEL=" + MAX_MESSAGE_PER_CHANNEL);

        messagesByChannel = new ConcurrentHashMap<>();
        if (enabledQChatMessageCache) {
            handler = HandlerManager.getInstance().getHandler("QChatMessageCache");
        }
        // With the cache disabled this only marks it initialized, leaving lastTimeByChannel and
        // missedUuids null; the post methods and getMessages check enabled before touching them.
        initialize(enabledQChatMessageCache);
    }

    /**
     * Loads channel last times and missed refer uuids from the database once, and is synchronized
     * so concurrent callers do not load twice. Passing false skips the load and only marks the
     * state ready. Returns false while the database is closed, leaving initialized unset so the
     * next call tries again.
     */
    private synchronized boolean initialize(boolean onAsync) {
        if (initialized) {
            return true;
        }
        if (!onAsync) {
            initialized = true;
        } else if (!QChatDatabaseManager.getInstance().isOpen()) {
            Logger2.d(TAG, "init QChatMessageCacheManager failed, database not opened");
            initialized = false;
        } else {
            lastTimeByChannel = QChatMessageDBHelper.queryChannelsLastTime();

            Set<String> missedReplyUuid = QChatMessageDBHelper.queryMissedReplyUuid();
            Set<String> missedThreadUuid = QChatMessageDBHelper.queryMissedThreadUuid();

            // Sizes the set so every uuid fits under HashSet's default 0.75 load factor without
            // rehashing: for 3 reply and 3 thread uuids, (6 << 2) / 3 + 1 = 9.
            int capacity = ((missedReplyUuid.size() + missedThreadUuid.size()) << 2) / 3 + 1;
            missedUuids = new HashSet<>(capacity);
            missedUuids.addAll(missedReplyUuid);
            missedUuids.addAll(missedThreadUuid);
            initialized = true;

            Logger2.d(TAG, "init QChatMessageCacheManager success");
        }
        return initialized;
    }

    /**
     * Builds the key used by messagesByChannel and lastTimeByChannel; for example, server 12 and
     * channel 34 give "12_34".
     */
    public static String makeSessionKey(long serverId, long channelId) {
        return serverId + "_" + channelId;
    }

    /**
     * Reverses makeSessionKey, so "12_34" gives (12, 34). Returns null for an empty key, a key
     * without an underscore, or parts that do not parse as longs. Parts after the second are
     * ignored, so "12_34_5" also gives (12, 34).
     */
    public static Pair<Long, Long> parseSessionKey(String sessionKey) {
        if (StringUtils.isEmpty(sessionKey)) {
            return null;
        }
        long serverId;
        long channelId;
        String[] args = sessionKey.split("_");
        if (args.length < 2) {
            return null;
        }
        try {
            serverId = Long.parseLong(args[0]);
            channelId = Long.parseLong(args[1]);
        } catch (Throwable throwable) {
            Logger2.e(TAG, "invalid session key", throwable);
            return null;
        }
        return new Pair<>(serverId, channelId);
    }

    /**
     * Only queues the work; the packet is processed later on the handler by handleComingMessage.
     * Nothing is queued when the cache is disabled or the database is not open yet.
     */
    public void postComingMessage(PushPacket property) {
        if (!enabled || !initialize(true)) {
            return;
        }
        handler.post(() -> handleComingMessage(property));
    }

    public void postClearMessages() {
        if (!enabled || !initialize(true)) {
            return;
        }
        handler.post(() -> handleClear());
    }

    public void postUpdatedMessage(PushPacket property) {
        if (!enabled || !initialize(true)) {
            return;
        }
        handler.post(() -> handleUpdatedMessage(property));
    }

    /**
     * Unlike postComingQuickComments, the list is handed to the handler as is, without a copy.
     */
    public void postMessages(List<PushPacket> properties) {
        if (!enabled || !initialize(true)) {
            return;
        }
        handler.post(() -> handleMessageList(properties));
    }

    public void postComingQuickComments(List<PushPacket> properties) {
        if (!enabled || !initialize(true)) {
            return;
        }
        // Copies the list on the calling thread so the handler works on a snapshot of its entries.
        List<PushPacket> copied = properties == null ? null : new ArrayList<>(properties);
        handler.post(() -> handleQuickComments(copied));
    }

    /**
     * Reads on the caller's thread rather than the handler, loading the channel from the database
     * on first access through getCachedMessages. Returns null when disabled or not yet
     * initialized.
     */
    public List<QChatMessageCache> getMessages(long serverId, long channelId) {
        if (!enabled) {
            return null;
        }
        if (!initialize(true)) {
            return null;
        }
        // The returned elements are the cached objects themselves, since toPublicCachedMessage
        // only upcasts.
        return CollectionUtils.map(getCachedMessages(serverId, channelId), true,
                QChatMessageCacheManager::toPublicCachedMessage);
    }

    private static QChatMessageCache toPublicCachedMessage(CachedMessage cachedMessage) {
        return cachedMessage;
    }

    /**
     * Also strips null packets, then stores the kept channels before applying the type 1 or 2
     * packets, so a refer packet can patch a message that arrived in the same batch. Evicting
     * channels comes last.
     */
    private void handleMessages(List<PushPacket> properties) {
        List<PushPacket> newProperties = new ArrayList<>();

        // messages of type 1 or 2 are taken out of the list and only applied to the refers of cached messages
        CollectionUtils.removeIf(properties, property -> collectValidType(newProperties, property));

        // Each group is sorted newest first here; splitChannels reads index 0 as the newest time,
        // and removeDuplicates keeps the first copy of a uuid.
        Map<String, ArrayList<PushPacket>> propertyMap = groupBySession(properties);
        Pair<Set<String>, Set<String>> keys = splitChannels(propertyMap);

        Set<String> cachedSet = keys.first;
        Set<String> deletedSet = keys.second;

        for (String each : cachedSet) {
            ArrayList<PushPacket> remainProperties = propertyMap.get(each);
            handleReferMessages(remainProperties);
        }

        for (PushPacket each : newProperties) {
            applyToCache(each);
        }

        deleteChannels(deletedSet);
    }

    /**
     * Predicate for removeIf that returns true to drop a null packet or one whose field 16 is 1 or
     * 2. Only the latter is added to validProperties.
     */
    private Boolean collectValidType(List<PushPacket> validProperties, PushPacket property) {
        if (property == null) {
            return Boolean.TRUE;
        }
        boolean valid = isValidType(property.getInteger(16));
        if (valid) {
            validProperties.add(property);
        }
        return valid;
    }

    /**
     * Groups comments by channel and passes each to updateComment with the comment's field 3.
     * updateComment matches that value against field 14 of a cached packet. Channels whose key
     * does not parse, or whose group is empty, are logged and skipped.
     */
    private void handleQuickCommentList(List<PushPacket> properties) {
        if ((CollectionUtils.isEmpty(properties))) {
            return;
        }
        Map<String, ArrayList<PushPacket>> propertyMap = CollectionUtils.groupBy(properties, true,
                QChatMessageCacheManager::sessionKeyOf);
        for (Map.Entry<String, ArrayList<PushPacket>> entry : propertyMap.entrySet()) {
            String sessionKey = entry.getKey();
            Pair<Long, Long> id = parseSessionKey(sessionKey);
            if (id == null) {
                Logger2.e(TAG, "invalid sessionKey " + sessionKey + " in handling quick comments");
                continue;
            }
            long serverId = id.first;
            long channelId = id.second;
            List<PushPacket> subList = entry.getValue();
            if (CollectionUtils.isEmpty(subList)) {
                Logger2.e(TAG, "invalid sessionKey " + sessionKey + " in handling quick comments");
                continue;
            }
            for (int i = 0, size = subList.size(); i < size; i++) {
                PushPacket property = subList.get(i);
                long src = property.getLong(3);
                updateComment(serverId, channelId, src, property);
            }
        }
    }

    /**
     * Zero or negative ids are logged but still turned into a key, so such packets form their own
     * group, such as "0_34". sessionKeyOf below behaves the same and is used for quick comments.
     */
    private static String getRawSessionKey(PushPacket property) {
        if (property == null) {
            return null;
        }
        long serverId = property.getLong(1);
        long channelId = property.getLong(2);
        if (serverId <= 0 || channelId <= 0) {
            Logger2.e(TAG, String.valueOf(
                    "received qchat message property with invalid server id: " +
                            serverId + " or channel id: ") + channelId);
        }
        return makeSessionKey(serverId, channelId);
    }

    private static String sessionKeyOf(PushPacket property) {
        if (property == null) {
            return null;
        }
        long serverId = property.getLong(1);
        long channelId = property.getLong(2);
        if (serverId <= 0 || channelId <= 0) {
            Logger2.e(TAG, String.valueOf(
                    "received qchat message property with invalid server id: " +
                            serverId + " or channel id: ") + channelId);
        }
        return makeSessionKey(serverId, channelId);
    }

    /**
     * Negating Long.compare, which returns -1, 0 or 1, cannot overflow and puts the larger field
     * 7, the newest, first. The two comparators below order the same way.
     */
    private static int compareByTimeDesc(PushPacket left, PushPacket right) {
        return -Long.compare(left.getLong(7), right.getLong(7));
    }

    private static int compareByMessageTimeDesc(PushPacket left, PushPacket right) {
        return -Long.compare(left.getLong(7), right.getLong(7));
    }

    private static int compareCachedByTimeDesc(CachedMessage left, CachedMessage right) {
        PushPacket leftProperty = left.getProperty();
        PushPacket rightProperty = right.getProperty();
        return -Long.compare(leftProperty.getLong(7), rightProperty.getLong(7));
    }

    /**
     * Orders channels by last time, newest first, for eviction ranking.
     */
    private static int compareByLastTime(Map.Entry<String, Long> left, Map.Entry<String, Long> right) {
        return -Long.compare(left.getValue(), right.getValue());
    }

    private Map<String, ArrayList<PushPacket>> groupBySession(List<PushPacket> properties) {
        Map<String, ArrayList<PushPacket>> propertyMap = CollectionUtils.groupBy(properties, true,
                QChatMessageCacheManager::getRawSessionKey);
        for (Map.Entry<String, ArrayList<PushPacket>> entry : propertyMap.entrySet()) {
            CollectionUtils.sort(entry.getValue(), QChatMessageCacheManager::compareByTimeDesc);
        }
        return propertyMap;
    }

    private boolean isValidType(int fMessageType) {
        return fMessageType == 1 || fMessageType == 2;
    }

    /**
     * Records each batch channel's newest time in lastTimeByChannel, then decides which batch
     * channels to store and which tracked channels to evict. Returns (channels to store, channels
     * to delete); the deleted keys are also removed from lastTimeByChannel here.
     */
    private Pair<Set<String>, Set<String>> splitChannels(Map<String, ArrayList<PushPacket>> propertyMap) {
        Set<String> newSet = new HashSet<>();
        Set<String> cachedSet = new HashSet<>();

        Set<String> keys = propertyMap.keySet();
        for (String each : keys) {
            if (!lastTimeByChannel.containsKey(each)) {
                newSet.add(each);
            } else {
                cachedSet.add(each);
            }
        }

        for (String each : cachedSet) {
            List<PushPacket> values = propertyMap.get(each);
            Long oldValue = lastTimeByChannel.get(each);
            if (CollectionUtils.isEmpty(values) || oldValue == null) {
                Logger2.e(TAG, "can not find channel " + each + " from cache or new properties");
                continue;
            }
            // The stored time only moves forward, so a batch older than the recorded time leaves
            // it unchanged.
            long ts = values.get(0).getLong(7);
            if (ts > oldValue) {
                lastTimeByChannel.put(each, ts);
            }
        }

        for (String each : newSet) {
            List<PushPacket> values = propertyMap.get(each);
            if (CollectionUtils.isEmpty(values)) {
                Logger2.e(TAG, "can not find channel " + each + " new properties");
                continue;
            }
            long ts = values.get(0).getLong(7);
            lastTimeByChannel.put(each, ts);
        }

        // At or under the limit nothing is evicted and every batch channel is stored.
        if (lastTimeByChannel.size() <= MAX_CHANNEL) {
            return new Pair<>(propertyMap.keySet(), new HashSet<>(0));
        }

        // Over the limit, all tracked channels are ranked newest first. A batch channel in the
        // first MAX_CHANNEL places is stored. Any channel ranked later is deleted, unless it is
        // new in this batch, in which case it is neither stored nor deleted and its time stays in
        // the map. With 101 tracked channels, only index 100 falls past the limit.
        List<Map.Entry<String, Long>> lastTimes = new ArrayList<>(lastTimeByChannel.entrySet());
        CollectionUtils.sort(lastTimes, QChatMessageCacheManager::compareByLastTime);

        Set<String> deleted = new HashSet<>();
        Set<String> cached = new HashSet<>();
        for (int i = 0; i < lastTimes.size(); i++) {
            Map.Entry<String, Long> entry = lastTimes.get(i);
            String sessionKey = entry.getKey();
            if (StringUtils.isEmpty(sessionKey)) {
                Logger2.e(TAG, "null entry or empty session key in sorted last time entry list");
                continue;
            }
            if (i < MAX_CHANNEL && propertyMap.containsKey(sessionKey)) {
                cached.add(sessionKey);
            } else if (i >= MAX_CHANNEL && !newSet.contains(sessionKey)) {
                deleted.add(sessionKey);
            }
        }

        for (String each : deleted) {
            lastTimeByChannel.remove(each);
        }

        return new Pair<>(cached, deleted);
    }

    /**
     * Finds the packets named by the uuids in field 30 and field 26 of the given packet. Each is
     * looked up first through findReferProperty on the channel's cached messages, then among the
     * batch packets by field 13. Either half of the pair is null when nothing matches, and both
     * are null when an id is not positive.
     */
    private Pair<PushPacket, PushPacket> findReferMessages(PushPacket property, List<PushPacket> fromList) {
        if (property == null) {
            return new Pair<>(null, null);
        }
        long serverId = property.getLong(1);
        long channelId = property.getLong(2);
        if (serverId <= 0 || channelId <= 0) {
            Logger2.e(TAG, String.valueOf(
                    "find refer messages with invalid qchat server ID " +
                            serverId + " and qchat channel ID ") + channelId);
            return new Pair<>(null, null);
        }

        // May load the channel from the database as a side effect.
        List<CachedMessage> messages = getCachedMessages(serverId, channelId);
        String replyMessageUuid = property.getString(30);
        PushPacket replyProperty = null;
        if (StringUtils.isNotEmpty(replyMessageUuid)) {
            CachedMessage replyMessage = CollectionUtils.find(messages,
                    cachedMessage -> hasUuidEntry(replyMessageUuid, cachedMessage));
            if (replyMessage != null) {
                replyProperty = replyMessage.findReferProperty(replyMessageUuid);
            }
            if (replyProperty == null) {
                replyProperty = CollectionUtils.find(fromList,
                        each -> isUuidEqual(replyMessageUuid, each));
            }
        }
        String referMessageUuid = property.getString(26);
        PushPacket referProperty = null;
        if (StringUtils.isNotEmpty(referMessageUuid)) {
            CachedMessage referMessage = CollectionUtils.find(messages,
                    cachedMessage -> containsReferUuid(referMessageUuid, cachedMessage));
            if (referMessage != null) {
                referProperty = referMessage.findReferProperty(referMessageUuid);
            }
            if (referProperty == null) {
                referProperty = CollectionUtils.find(fromList,
                        each -> isSameUuid(referMessageUuid, each));
            }
        }
        return new Pair<>(replyProperty, referProperty);
    }

    /**
     * Used with CollectionUtils.find; a null packet never matches. isSameUuid below is identical,
     * as are hasUuidEntry and containsReferUuid.
     */
    private static Boolean isUuidEqual(String uuid, PushPacket property) {
        if (property == null) {
            return false;
        }
        return Objects.equals(property.getString(13), uuid);
    }

    private static Boolean isSameUuid(String uuid, PushPacket property) {
        if (property == null) {
            return false;
        }
        return Objects.equals(property.getString(13), uuid);
    }

    private static Boolean hasUuidEntry(String uuid, CachedMessage cachedMessage) {
        if (cachedMessage == null) {
            return false;
        }
        return cachedMessage.findReferProperty(uuid) != null;
    }

    private static Boolean containsReferUuid(String uuid, CachedMessage cachedMessage) {
        if (cachedMessage == null) {
            return false;
        }
        return cachedMessage.findReferProperty(uuid) != null;
    }

    /**
     * Stores one channel's batch. The list must hold packets of a single channel, sorted newest
     * first as groupBySession provides, and the ids come from its first packet. Duplicates are
     * dropped first so they do not take slots in the merge inside splitForSave. Then the packets
     * that fit are cached and the older cached ones deleted.
     */
    private void handleReferMessages(List<PushPacket> properties) {
        if (CollectionUtils.isEmpty(properties)) {
            return;
        }
        long serverId = properties.get(0).getLong(1);
        long channelId = properties.get(0).getLong(2);
        removeDuplicates(serverId, channelId, properties);
        Pair<List<PushPacket>, List<String>> savedAndDeletedProperties = splitForSave(serverId, channelId, properties);
        List<PushPacket> savingProperties = savedAndDeletedProperties.first;
        List<String> deletingMessageUuid = savedAndDeletedProperties.second;

        // Refers are resolved against the whole deduplicated batch, not just the saved packets, so
        // a saved message can still point at a batch packet too old to keep.
        if (CollectionUtils.isNotEmpty(savingProperties)) {
            List<CachedMessage> cachedMessages =
                    CollectionUtils.transform(savingProperties, property -> newCachedMessage(properties, property));
            cacheMessages(serverId, channelId, cachedMessages);
        }

        deleteMessagesByUuid(serverId, channelId, deletingMessageUuid);
    }

    /**
     * Mapper for CollectionUtils.map that returns null for a null message or packet; propertyOf
     * and getPropertyOf below do the same for the packet.
     */
    private static String getUuidOf(final CachedMessage cachedMessage) {
        if (cachedMessage == null) {
            return null;
        }
        PushPacket property = cachedMessage.getProperty();
        if (property == null) {
            return null;
        }
        return property.getString(13);
    }

    private static PushPacket propertyOf(CachedMessage cachedMessage) {
        if (cachedMessage == null) {
            return null;
        }
        return cachedMessage.getProperty();
    }

    private static PushPacket getPropertyOf(CachedMessage cachedMessage) {
        if (cachedMessage == null) {
            return null;
        }
        return cachedMessage.getProperty();
    }

    /**
     * Matches a cached message by the uuid in field 13, logging and rejecting null entries; used
     * by updateMessageFields.
     */
    private static Boolean isUuidOfCache(String uuid, CachedMessage cachedMessage) {
        if (cachedMessage == null) {
            Logger2.e(TAG, "null property in cache");
            return false;
        }
        PushPacket property = cachedMessage.getProperty();
        if (property == null) {
            Logger2.e(TAG, "null property in cache");
            return false;
        }
        String uuidInProperty = property.getString(13);
        return Objects.equals(uuid, uuidInProperty);
    }

    /**
     * Matches when field 14 of the cached packet equals the given value; updateComment passes the
     * comment's field 3 here, not a server id.
     */
    private static Boolean isServerIdOfCache(long serverId, CachedMessage cachedMessage) {
        if (cachedMessage == null) {
            Logger2.e(TAG, "null property in cache");
            return false;
        }
        PushPacket property = cachedMessage.getProperty();
        if (property == null) {
            Logger2.e(TAG, "null property in cache");
            return false;
        }
        return serverId == property.getLong(14);
    }

    /**
     * Same match as isUuidOfCache with different log text; used by deleteMessagesByUuid.
     */
    private static Boolean isUuidOfCacheLogged(String uuid, CachedMessage cachedMessage) {
        if (cachedMessage == null) {
            Logger2.e(TAG, "null cache in caches");
            return false;
        }
        PushPacket property = cachedMessage.getProperty();
        if (property == null) {
            Logger2.e(TAG, "null property in caches");
            return false;
        }
        return Objects.equals(uuid, property.getString(13));
    }

    /**
     * Filter for splitForSave that keeps packets at or after the cutoff time and drops a null
     * packet.
     */
    private static Boolean isNewerOrEqual(long time, PushPacket property) {
        return property != null && property.getLong(7) >= time;
    }

    /**
     * Mapper for splitForSave that yields the uuid of a packet older than the cutoff, and null for
     * a null packet or one at or after it.
     */
    private static String uuidBefore(long timeLineId, PushPacket property) {
        if (property == null) {
            return null;
        }
        if (property.getLong(7) >= timeLineId) {
            return null;
        }
        return property.getString(13);
    }

    /**
     * Returns the in-memory list for the channel, loading it from the database on first access.
     * putIfAbsent keeps the first list stored if getMessages and the handler load the same channel
     * at once, so both callers end up with the same list object.
     */
    private List<CachedMessage> getCachedMessages(long serverId, long channelId) {
        String sessionKey = makeSessionKey(serverId, channelId);
        List<CachedMessage> messages = messagesByChannel.get(sessionKey);
        if (messages == null) {
            messages = QChatMessageDBHelper.queryMessages(serverId, channelId);
            List<CachedMessage> existing = messagesByChannel.putIfAbsent(sessionKey, messages);
            return existing != null ? existing : messages;
        }
        return messages;
    }

    /**
     * Merges the batch with the cached packets newest first, using MAX_MESSAGE_PER_CHANNEL, and
     * takes the time of the merged list's last packet as the cutoff. Returns the batch packets at
     * or after the cutoff to save, plus the uuids of cached packets before it to delete. If the
     * merged list ends at time 4, a batch packet at 4 is saved and cached packets at 1 to 3 are
     * deleted. An empty merge gives cutoff 0.
     */
    private Pair<List<PushPacket>, List<String>> splitForSave(
            long serverId,
            long channelId,
            List<PushPacket> properties) {
        if (CollectionUtils.isEmpty(properties)) {
            return new Pair<>(new ArrayList<>(0), new ArrayList<>(0));
        }

        List<CachedMessage> removedMessages = getCachedMessages(serverId, channelId);
        List<PushPacket> removedProperties =
                CollectionUtils.map(removedMessages, true, QChatMessageCacheManager::getPropertyOf);
        List<PushPacket> firstMessages = CollectionUtils.merge(properties, removedProperties,
                MAX_MESSAGE_PER_CHANNEL, QChatMessageCacheManager::compareByMessageTimeDesc);

        long lastSavedTime = CollectionUtils.isEmpty(firstMessages) ? 0 :
                firstMessages.get(firstMessages.size() - 1).getLong(7);

        List<PushPacket> savingProperties = CollectionUtils.filter(properties,
                property -> isNewerOrEqual(lastSavedTime, property));
        ArrayList<String> deletingMessageUuid = CollectionUtils.map(removedProperties,
                true, property -> uuidBefore(lastSavedTime, property));

        return new Pair<>(savingProperties, deletingMessageUuid);
    }

    /**
     * Removes, in place, each batch packet whose uuid is already cached or appeared earlier in the
     * batch. Since the batch is newest first, the newest copy of a repeated uuid is the one kept.
     */
    private void removeDuplicates(long serverId, long channelId, List<PushPacket> properties) {
        List<CachedMessage> cachedMessages = getCachedMessages(serverId, channelId);
        CollectionUtils.map(cachedMessages, true, QChatMessageCacheManager::propertyOf);

        Set<String> cachedUuid =
                new HashSet<>(
                        CollectionUtils.map(cachedMessages, true, QChatMessageCacheManager::getUuidOf)
                );
        // The capacity (n << 2) / 3 + 1 avoids rehashing at the default load factor; 9 packets
        // give 13.
        Set<String> remainUuid =
                new HashSet<>(((CollectionUtils.size(properties) << 2) / 3) + 1);
        for (Iterator<PushPacket> propertyIterator = properties.iterator(); propertyIterator.hasNext(); ) {
            PushPacket property = propertyIterator.next();
            String messageId = property.getString(13);
            if (cachedUuid.contains(messageId) || remainUuid.contains(messageId)) {
                propertyIterator.remove();
                continue;
            }
            remainUuid.add(messageId);
        }
    }

    private CachedMessage newCachedMessage(List<PushPacket> properties, PushPacket property) {
        Pair<PushPacket, PushPacket> referProperties = findReferMessages(property, properties);
        return new CachedMessage(property, referProperties.first, referProperties.second, null);
    }

    /**
     * Merges the new messages into the channel's list newest first, replaces the map entry with
     * the merged list and saves only the new messages. A new message that lacks a refer records
     * that uuid in missedUuids. One whose own uuid was missed goes through applyToCache so the
     * messages waiting on it get it.
     */
    private void cacheMessages(long serverId, long channelId, List<CachedMessage> cachedMessages) {
        if (!CollectionUtils.isEmpty(cachedMessages)) {
            String sessionKey = makeSessionKey(serverId, channelId);
            List<CachedMessage> removedMessages = getCachedMessages(serverId, channelId);
            List<CachedMessage> messages = CollectionUtils.merge(cachedMessages, removedMessages,
                    0, QChatMessageCacheManager::compareCachedByTimeDesc);
            messagesByChannel.put(sessionKey, messages);
            QChatMessageDBHelper.saveMessages(cachedMessages);
            for (CachedMessage each : cachedMessages) {
                if (each.isThreadReferMissing()) {
                    missedUuids.add(each.getThreadReferUuid());
                }
                if (each.isReplyReferMissing()) {
                    missedUuids.add(each.getReplyReferUuid());
                }
                String uuid = each.getUuid();
                // The uuid is dropped whenever applyToCache returns true, which happens once the
                // channel list is non-empty, even if no message matched.
                if (missedUuids.contains(uuid)) {
                    if (applyToCache(each.getProperty())) {
                        missedUuids.remove(uuid);
                    }
                }
            }
        }
    }

    /**
     * Finds the cached message with the given uuid. Each non-null argument then replaces its
     * packet, its thread refer (referProperty) or its reply refer (referReferProperty), and the
     * list is written back and the message persisted. An empty uuid returns after the channel is
     * loaded, and a uuid not in the list is logged as an error.
     */
    private void updateMessageFields(long serverId,
                                     long channelId,
                                     String messageUuid,
                                     PushPacket property,
                                     PushPacket referProperty,
                                     PushPacket referReferProperty) {
        String sessionKey = makeSessionKey(serverId, channelId);
        List<CachedMessage> cachedMessages = getCachedMessages(serverId, channelId);
        if (StringUtils.isEmpty(messageUuid)) {
            return;
        }
        int index = CollectionUtils.indexOf(cachedMessages,
                cachedMessage -> isUuidOfCache(messageUuid, cachedMessage));
        int size = CollectionUtils.size(cachedMessages);
        if (index >= 0 && index < size) {
            CachedMessage cachedMessage = cachedMessages.get(index);
            if (property != null) {
                cachedMessage.setProperty(property);
            }
            if (referProperty != null) {
                cachedMessage.updateThreadRefer(referProperty);
            }
            if (referReferProperty != null) {
                cachedMessage.updateReplyRefer(referReferProperty);
            }
            cachedMessages.set(index, cachedMessage);
            messagesByChannel.put(sessionKey, cachedMessages);
            QChatMessageDBHelper.updateMessage(cachedMessage);
        } else {
            Logger2.e(TAG, String.valueOf("can not find element when updating message and refer. "
                    + "index is " + index + " with " + CollectionUtils.size(cachedMessages) + " cache in "
                    + serverId + "_" + channelId + ")"));
        }
    }

    /**
     * Attaches a quick comment to the cached message whose field 14 equals timeLineId and persists
     * it. A non-positive id returns at once, and a message not in the cache is logged at debug
     * level only.
     */
    private void updateComment(long serverId,
                               long channelId,
                               long timeLineId,
                               PushPacket comment) {
        String sessionKey = makeSessionKey(serverId, channelId);
        List<CachedMessage> cachedMessages = getCachedMessages(serverId, channelId);
        if (timeLineId <= 0) {
            return;
        }
        int index = CollectionUtils.indexOf(cachedMessages,
                cachedMessage -> isServerIdOfCache(timeLineId, cachedMessage));
        int size = CollectionUtils.size(cachedMessages);
        if (index >= 0 && index < size) {
            CachedMessage cachedMessage = cachedMessages.get(index);
            cachedMessage.updateQuickComment(comment);
            cachedMessages.set(index, cachedMessage);
            messagesByChannel.put(sessionKey, cachedMessages);
            QChatMessageDBHelper.updateMessage(cachedMessage);
        } else {
            Logger2.d(TAG, String.valueOf("can not find element when updating comment. "
                    + "index is " + index + " with " + CollectionUtils.size(cachedMessages) + " cache in "
                    + serverId + "_" + channelId + ")"));
        }
    }

    /**
     * Offers a packet to every cached message in its channel as a possible reply or thread refer.
     * The code treats a true return from updateReplyRefer or updateThreadRefer as a match and
     * persists each matching message through updateMessageFields. Returns false for null, an empty
     * uuid, invalid ids or an empty channel, and true once the list has been scanned.
     */
    private boolean applyToCache(PushPacket property) {
        if (property == null) {
            return false;
        }
        String uuid = property.getString(13);
        long serverId = property.getLong(1);
        long channelId = property.getLong(2);
        List<CachedMessage> cachedMessages = getCachedMessages(serverId, channelId);
        if (StringUtils.isEmpty(uuid) || serverId <= 0 || channelId <= 0 ||
                CollectionUtils.isEmpty(cachedMessages)) {
            return false;
        }
        for (CachedMessage each : cachedMessages) {
            if (each == null) {
                continue;
            }
            boolean equalToReply = each.updateReplyRefer(property);
            boolean equalToRefer = each.updateThreadRefer(property);
            if (!equalToReply && !equalToRefer) {
                continue;
            }
            String messageUuid = each.getUuid();
            // A refer is passed only if its own update matched, so updateMessageFields rewrites
            // just the refer that changed.
            PushPacket newReply = equalToRefer ? each.getThreadRefer() : null;
            PushPacket newRefer = equalToReply ? each.getReplyRefer() : null;
            updateMessageFields(serverId, channelId, messageUuid, null, newReply, newRefer);
        }
        return true;
    }

    /**
     * Evicts each channel whose key parses; bad keys are logged and skipped.
     */
    private void deleteChannels(Collection<String> channels) {
        if (CollectionUtils.isEmpty(channels)) {
            return;
        }
        for (String each : channels) {
            Pair<Long, Long> channel = parseSessionKey(each);
            if (channel == null) {
                Logger2.e(TAG, "invalid sessionKey " + each + " in deleting channel");
                continue;
            }
            deleteChannel(channel.first, channel.second);
        }
    }

    /**
     * Drops the channel's last time so it counts as new if it returns. A channel already loaded
     * keeps an empty list in memory, so a later getCachedMessages returns it without querying the
     * database.
     */
    private void deleteChannel(long serverId, long channelId) {
        String sessionKey = makeSessionKey(serverId, channelId);
        lastTimeByChannel.remove(sessionKey);
        if (messagesByChannel.containsKey(sessionKey)) {
            messagesByChannel.put(sessionKey, new ArrayList<>(0));
        }
        QChatMessageDBHelper.deleteChannel(serverId, channelId);
    }

    /**
     * Removes the first cached message matching each uuid, stores the result and deletes every
     * given uuid from the database, including uuids not found in memory. When the channel ends up
     * empty, its last time is dropped so the next batch treats it as new.
     */
    private void deleteMessagesByUuid(long serverId, long channelId, List<String> foreignMessageUuid) {
        if (CollectionUtils.isEmpty(foreignMessageUuid)) {
            return;
        }
        String sessionKey = makeSessionKey(serverId, channelId);
        List<CachedMessage> cachedMessages = getCachedMessages(serverId, channelId);
        // Working on a copy leaves the previous list object, which a getMessages caller may hold,
        // unchanged.
        List<CachedMessage> deletingMessageUuid = new ArrayList<>(cachedMessages);

        for (String deletingUuid : foreignMessageUuid) {
            int index = CollectionUtils.indexOf(deletingMessageUuid,
                    cachedMessage -> isUuidOfCacheLogged(deletingUuid, cachedMessage));
            if (index < 0) {
                continue;
            }
            deletingMessageUuid.remove(index);
        }
        if (CollectionUtils.isEmpty(deletingMessageUuid)) {
            lastTimeByChannel.remove(sessionKey);
        }
        messagesByChannel.put(sessionKey, deletingMessageUuid);
        QChatMessageDBHelper.deleteMessages(foreignMessageUuid);
    }

    /**
     * Empties both in-memory maps and the stored messages; missedUuids is not touched here.
     */
    private void clearAll() {
        lastTimeByChannel.clear();
        messagesByChannel.clear();
        QChatMessageDBHelper.clearMessages();
    }

    /**
     * Wraps the single packet in a list and runs it as a one-packet batch. Any Throwable is logged
     * instead of propagating out of the posted task, as in the other handle methods.
     */
    private void handleComingMessage(PushPacket property) {
        try {
			Logger2.d(TAG, "post on message come");
            List<PushPacket> properties = CollectionUtils.listOf(property);
            handleMessages(properties);
        } catch (Throwable throwable) {
            Logger2.e(TAG, "handleComingMessagesInternally error", throwable);
        }
    }

    private void handleMessageList(List<PushPacket> properties) {
        try {
			Logger2.d(TAG, "post on messages come");
            handleMessages(properties);
        } catch (Throwable throwable) {
            Logger2.e(TAG, "handleComingMessagesInternally error", throwable);
        }
    }

    private void handleQuickComments(List<PushPacket> properties) {
        try {
			Logger2.d(TAG, "post on quick comments come");
            handleQuickCommentList(properties);
        } catch (Throwable throwable) {
            Logger2.e(TAG, "handleQuickCommentsInternally error", throwable);
        }
    }

    private void handleUpdatedMessage(PushPacket property) {
        try {
			Logger2.d(TAG, "post on message update");
            handleNewMessage(property);
        } catch (Throwable throwable) {
            Logger2.e(TAG, "handleUpdatedMessageInternally error", throwable);
        }
    }

    /**
     * Public: called directly, it runs on the caller's thread without the enabled and
     * initialization checks that postClearMessages applies.
     */
    public void handleClear() {
        try {
			Logger2.d(TAG, "post clear messages");
            clearAll();
        } catch (Throwable throwable) {
            Logger2.e(TAG, "clearMessagesInternally error", throwable);
        }
    }

    /**
     * Applies an updated message. If the database already holds its uuid, a type 1 or 2 packet
     * deletes it from the channel and any other type replaces its cached packet; either way,
     * applyToCache then refreshes the messages that refer to it. If the uuid is unknown, a type 1
     * or 2 packet only updates refers, and any other type is processed as a new one-packet batch.
     */
    private void handleNewMessage(PushPacket property) {
        if (property == null) {
            return;
        }
        String uuid = property.getString(13);
        long serverId = property.getLong(1);
        long channelId = property.getLong(2);
        int fMessageType = property.getInteger(16);

        long cachedMessageCount = QChatMessageDBHelper.queryUuidAmount(uuid);
        if (cachedMessageCount > 0) {
            if (isValidType(fMessageType)) {
                deleteMessagesByUuid(serverId, channelId, CollectionUtils.listOf(uuid));
            } else {
                updateMessageFields(serverId, channelId, uuid, property, null, null);
            }
            applyToCache(property);
        } else {
            if (isValidType(fMessageType)) {
                applyToCache(property);
            } else {
                List<PushPacket> properties = CollectionUtils.listOf(property);
                handleMessages(properties);
            }
        }
    }

}
