package com.netease.nimlib.session;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The message database's helpers (messages and receipts kept in memory).
 */
public final class MsgDBHelper {
    private static final Map<String, IMMessageImpl> messages = new ConcurrentHashMap<>();
    private static final Map<String, MessageReceiptRecord> receipts = new ConcurrentHashMap<>();
    private static final Map<String, MessageReceipt> sendReceipts = new ConcurrentHashMap<>();

    private MsgDBHelper() {
    }

    public static void saveMessages(List<IMMessageImpl> list) {
        for (IMMessageImpl message : list) {
            messages.put(message.getUuid(), message);
        }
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
