/*
 * The latest read receipt of each P2P session, kept for the session's readers.
 */
package com.netease.nimlib.session;

import com.netease.nimlib.sdk.msg.model.MessageReceipt;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ReceiptCache {

    private static final ReceiptCache instance = new ReceiptCache();

    private final Map<String, Long> sent = new ConcurrentHashMap<>();
    private final Map<String, MessageReceiptRecord> received = new ConcurrentHashMap<>();

    private ReceiptCache() {
    }

    public static ReceiptCache getInstance() {
        return instance;
    }

    /**
     * The receipt this client sent for a session.
     */
    public void updateReceipt(MessageReceipt receipt) {
        sent.put(receipt.getSessionId(), receipt.getTime());
    }

    /**
     * The receipts the other sides sent.
     */
    public void updateRecords(List<MessageReceiptRecord> records) {
        for (MessageReceiptRecord record : records) {
            received.put(record.sessionId, record);
        }
    }

    /**
     * The time up to which this client said it has read the session; 0 when it said nothing.
     */
    public long getSentReceiptTime(String sessionId) {
        Long time = sent.get(sessionId);
        return time == null ? 0 : time;
    }
}
