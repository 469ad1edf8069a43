package com.netease.nimlib.team;

import com.netease.nimlib.sdk.msg.model.TeamMessageReceipt;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The read receipts of team messages, by message client id: the latest counts known for each.
 */
public final class TeamReceiptManager {

    private static final TeamReceiptManager instance = new TeamReceiptManager();

    private final Map<String, TeamMessageReceipt> receipts = new ConcurrentHashMap<>();

    private TeamReceiptManager() {
    }

    public static TeamReceiptManager getInstance() {
        return instance;
    }

    public void saveReceipts(List<TeamMessageReceipt> list) {
        for (TeamMessageReceipt receipt : list) {
            receipts.put(receipt.getMsgId(), receipt);
        }
    }

    /**
     * Null when none is known for the message.
     */
    public TeamMessageReceipt getReceipt(String messageClientId) {
        return messageClientId == null ? null : receipts.get(messageClientId);
    }
}
