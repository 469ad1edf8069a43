/*
 * The read receipts of the team messages (how many members read each and how many did not), by
 * message client id, the latest kept.
 */
package com.netease.nimlib.team;

import com.netease.nimlib.sdk.msg.model.TeamMessageReceipt;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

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
     * Null when none is kept.
     */
    public TeamMessageReceipt getReceipt(String messageClientId) {
        return receipts.get(messageClientId);
    }
}
