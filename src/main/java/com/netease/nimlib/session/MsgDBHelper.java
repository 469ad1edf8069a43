package com.netease.nimlib.session;

import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SystemMessageStatus;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The message database's helpers (messages and receipts kept in memory).
 */
public final class MsgDBHelper {
    private static final Map<String, IMMessageImpl> messages = new ConcurrentHashMap<>();
    private static final Map<String, MessageReceiptRecord> receipts = new ConcurrentHashMap<>();
    private static final Map<String, MessageReceipt> sendReceipts = new ConcurrentHashMap<>();

    private static final Map<String, SystemMessageStatus> systemMessageStatus = new ConcurrentHashMap<>();

    private static final Map<Long, CollectInfoImpl> collectInfos = new ConcurrentHashMap<>();

    private static final Map<String, MsgPinRecord> msgPins = new ConcurrentHashMap<>();

    private static final AtomicLong messageIds = new AtomicLong();

    private static final Set<String> deleteTags = ConcurrentHashMap.newKeySet();

    private MsgDBHelper() {
    }

    private static String pinKey(String uuid, String sessionId) {
        return sessionId + "/" + uuid;
    }

    public static void saveMsgPin(List<MsgPinRecord> pins) {
        if (pins != null) {
            for (MsgPinRecord pin : pins) {
                msgPins.put(pinKey(pin.getKey().getUuid(), SessionHelper.getSessionId(pin.getKey(), com.netease.nimlib.AppConfig.getAccount())), pin);
            }
        }
    }

    /**
     * The kept pin of the message takes the extension and update time; nothing when none is kept.
     */
    public static void updateMsgPin(String uuid, String sessionId, String ext, long updateTime) {
        MsgPinRecord kept = msgPins.get(pinKey(uuid, sessionId));
        if (kept != null) {
            MsgPinImpl pin = kept.getPin();
            msgPins.put(pinKey(uuid, sessionId), new MsgPinRecord(kept.getKey(),
                    new MsgPinImpl(pin.getAccount(), ext, pin.getCreateTime(), updateTime)));
        }
    }

    public static void deleteMsgPin(String uuid, String sessionId) {
        msgPins.remove(pinKey(uuid, sessionId));
    }

    /**
     * All the session's pins.
     */
    public static void deleteMsgPin(String sessionId) {
        msgPins.keySet().removeIf(key -> key.startsWith(sessionId + "/"));
    }

    /**
     * Null when the message is not pinned.
     */
    public static MsgPinRecord queryMsgPin(String uuid, String sessionId) {
        return msgPins.get(pinKey(uuid, sessionId));
    }

    public static void saveCollectInfo(List<CollectInfoImpl> list) {
        if (list != null) {
            for (CollectInfoImpl info : list) {
                collectInfos.put(info.getId(), info);
            }
        }
    }

    public static void updateCollectInfo(CollectInfoImpl info) {
        collectInfos.put(info.getId(), info);
    }

    public static void deleteCollectInfo(List<Long> ids) {
        for (Long id : ids) {
            collectInfos.remove(id);
        }
    }

    /**
     * Null when the collected item is not kept.
     */
    public static CollectInfoImpl queryCollectInfo(long id) {
        return collectInfos.get(id);
    }

    /**
     * The status of the system messages of the type from the account (V2 calls keep them apart).
     */
    public static void setSystemMessageStatus(int type, String fromAccount, SystemMessageStatus status, boolean v2) {
        systemMessageStatus.put(type + "/" + fromAccount + "/" + v2, status);
    }

    public static void setSystemMessageStatusBatchWithTransaction(List<String> fromAccounts, int type, SystemMessageStatus status, boolean v2) {
        for (String account : fromAccounts) {
            setSystemMessageStatus(type, account, status, v2);
        }
    }

    /**
     * Null when no status was set.
     */
    public static SystemMessageStatus querySystemMessageStatus(int type, String fromAccount, boolean v2) {
        return systemMessageStatus.get(type + "/" + fromAccount + "/" + v2);
    }

    public static void saveMessages(List<IMMessageImpl> list) {
        for (IMMessageImpl message : list) {
            if (message.getMessageId() == 0) {
                message.setMessageId(messageIds.incrementAndGet());
            }
            messages.put(message.getUuid(), message);
        }
    }

    /**
     * Keeps the message (a new one gets its row) or, when it is kept, puts it in place of the
     * kept one under its row; fromLocal says it was read from the store.
     */
    public static void insertOrUpdateMessage(IMMessageImpl message, boolean fromLocal) {
        IMMessageImpl kept = messages.get(message.getUuid());
        if (kept != null && message.getMessageId() == 0) {
            message.setMessageId(kept.getMessageId());
        }
        saveMessages(Collections.singletonList(message));
    }

    /**
     * The kept message of the row takes the status, the time (when above 0) and the server id.
     */
    public static void setMessageStatus(long messageId, int status, long time, long serverId) {
        for (IMMessageImpl message : messages.values()) {
            if (message.getMessageId() == messageId) {
                message.setStatus(MsgStatusEnum.statusOfValue(status));
                if (time > 0) {
                    message.setTime(time);
                }
                message.setServerId(serverId);
                return;
            }
        }
    }

    public static void setMessageStatusCode(String uuid, int code) {
        IMMessageImpl message = uuid == null ? null : messages.get(uuid);
        if (message != null) {
            message.setErrorCodeOfMessageStatus(code);
        }
    }

    /**
     * The message was deleted on this client: it is kept out of the store when it comes again.
     */
    public static void saveDeleteTag(String uuid) {
        deleteTags.add(uuid);
        messages.remove(uuid);
    }

    public static boolean hasDeleteTag(String uuid) {
        return uuid != null && deleteTags.contains(uuid);
    }

    /**
     * The newest kept message of the session (by time, then by row); null when none is kept.
     */
    public static IMMessageImpl queryLatestSessionUpdateMessage(String sessionId, int sessionType) {
        IMMessageImpl latest = null;
        for (IMMessageImpl message : messages.values()) {
            if (message.getSessionType().getValue() != sessionType || sessionId == null || !sessionId.equals(message.getSessionId())) {
                continue;
            }
            if (latest == null || message.getTime() > latest.getTime()
                    || (message.getTime() == latest.getTime() && message.getMessageId() > latest.getMessageId())) {
                latest = message;
            }
        }
        return latest;
    }

    /**
     * How many kept messages have one of the types (MsgTypeEnum values) and the status.
     */
    public static int countMessageByTypesAndStatus(int[] types, int status) {
        int count = 0;
        for (IMMessageImpl message : messages.values()) {
            if (message.getStatus().getValue() == status && hasType(types, message.getMsgType().getValue())) {
                count++;
            }
        }
        return count;
    }

    private static boolean hasType(int[] types, int type) {
        for (int each : types) {
            if (each == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * One page of all kept messages, ordered by time (then by row), oldest first when asc.
     */
    public static List<IMMessageImpl> queryMessageByPage(int limit, int offset, boolean asc) {
        List<IMMessageImpl> list = new ArrayList<>(messages.values());
        Collections.sort(list, (a, b) -> {
            int order = a.getTime() != b.getTime() ? Long.compare(a.getTime(), b.getTime()) : Long.compare(a.getMessageId(), b.getMessageId());
            return asc ? order : -order;
        });
        int from = Math.min(Math.max(offset, 0), list.size());
        return new ArrayList<>(list.subList(from, Math.min(from + limit, list.size())));
    }

    /**
     * The client ids of the given messages that are already kept.
     */
    public static Set<String> queryExistUuidsByMsgList(List<IMMessageImpl> list) {
        Set<String> exist = new HashSet<>();
        for (IMMessageImpl message : list) {
            if (message.getUuid() != null && messages.containsKey(message.getUuid())) {
                exist.add(message.getUuid());
            }
        }
        return exist;
    }

    /** Null when the message is not kept. */
    public static IMMessageImpl queryMessageByUuid(String uuid) {
        return uuid == null ? null : messages.get(uuid);
    }

    /**
     * The replies to a topic root in one conversation, within [beginTime, endTime] (a bound of 0
     * or less is open), read from the anchor (time and client id; none when anchorUuid is empty)
     * towards older (isDesc) or newer messages, at most limit (all when limit is 0 or less).
     */
    public static List<IMMessageImpl> queryReplyMsgList(String rootUuid, String sessionId, SessionTypeEnum sessionType,
                                                        long beginTime, long endTime, long anchorTime, String anchorUuid, boolean isDesc, int limit) {
        List<IMMessageImpl> list = new ArrayList<>();
        boolean anchored = anchorUuid != null && !anchorUuid.isEmpty();
        for (IMMessageImpl message : messages.values()) {
            long time = message.getTime();
            if (rootUuid == null || !rootUuid.equals(message.getThreadRootUuid()) || !sessionId.equals(message.getSessionId())
                    || message.getSessionType() != sessionType || (beginTime > 0 && time < beginTime) || (endTime > 0 && time > endTime)
                    || (anchored && (anchorUuid.equals(message.getUuid()) || (isDesc ? time > anchorTime : time < anchorTime)))) {
                continue;
            }
            list.add(message);
        }
        Collections.sort(list, (a, b) -> isDesc ? Long.compare(b.getTime(), a.getTime()) : Long.compare(a.getTime(), b.getTime()));
        return limit > 0 && list.size() > limit ? new ArrayList<>(list.subList(0, limit)) : list;
    }

    /**
     * 0 when the message is not kept.
     */
    public static long getMessageTimeByUuid(String uuid) {
        IMMessageImpl message = uuid == null ? null : messages.get(uuid);
        return message == null ? 0 : message.getTime();
    }

    public static void saveSendReceiptRecord(MessageReceipt receipt) {
        sendReceipts.put(receipt.getSessionId(), receipt);
    }

    /**
     * The receipts kept for the sessions, by session.
     */
    public static Map<String, MessageReceiptRecord> queryMessageReceipt(List<String> sessionIds) {
        Map<String, MessageReceiptRecord> found = new HashMap<>();
        for (String sessionId : sessionIds) {
            MessageReceiptRecord record = receipts.get(sessionId);
            if (record != null) {
                found.put(sessionId, record);
            }
        }
        return found;
    }

    public static MessageReceiptSaveResult saveMessageReceiptWithResult(List<MessageReceiptRecord> records) {
        List<MessageReceiptRecord> saved = new ArrayList<>(records.size());
        for (MessageReceiptRecord record : records) {
            receipts.put(record.sessionId, record);
            saved.add(record);
        }
        return new MessageReceiptSaveResult(saved.size() == records.size(), saved);
    }

    /**
     * Whether all receipts were saved, and those that were.
     */
    public static final class MessageReceiptSaveResult {
        private final boolean success;
        private final List<MessageReceiptRecord> savedReceipts;

        MessageReceiptSaveResult(boolean success, List<MessageReceiptRecord> savedReceipts) {
            this.success = success;
            this.savedReceipts = savedReceipts;
        }

        public boolean isSuccess() {
            return success;
        }

        public List<MessageReceiptRecord> getSavedReceipts() {
            return savedReceipts;
        }
    }

    /**
     * The A/B switch under which database arguments given as null are stored as empty strings.
     */
    public static volatile boolean abTestSelected;
}
