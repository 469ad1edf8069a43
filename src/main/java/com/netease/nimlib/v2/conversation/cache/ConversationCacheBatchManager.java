/*
 * Refreshes the conversations of accounts whose friend or user data changed.
 */
package com.netease.nimlib.v2.conversation.cache;

import com.netease.nimlib.friend.FriendNickUtils;
import com.netease.nimlib.sdk.v2.auth.enums.V2NIMDataSyncState;
import com.netease.nimlib.sdk.v2.auth.enums.V2NIMDataSyncType;
import com.netease.nimlib.sdk.v2.auth.model.V2NIMDataSyncDetail;
import com.netease.nimlib.v2.SyncManager;

import java.util.List;

public final class ConversationCacheBatchManager {

    private static final ConversationCacheBatchManager instance = new ConversationCacheBatchManager();

    private ConversationCacheBatchManager() {
    }

    public static ConversationCacheBatchManager getInstance() {
        return instance;
    }

    /**
     * The conversations are ready once the main data sync after the login has completed.
     */
    public boolean isDataReady() {
        for (V2NIMDataSyncDetail detail : SyncManager.getSyncManager().getSyncDetails()) {
            if (detail.getType() == V2NIMDataSyncType.V2NIM_DATA_SYNC_MAIN) {
                return detail.getState() == V2NIMDataSyncState.V2NIM_DATA_SYNC_STATE_COMPLETED;
            }
        }
        return false;
    }

    public void refreshAccounts(List<String> accounts) {
        for (String account : accounts) {
            String nick = FriendNickUtils.getFriendNick(account);
            ConversationCache.getInstance().updateFriendNick(account, nick, null, false);
            V2ConversationDBHelper.getInstance().completeDataByFriendNick(account, nick, null, true);
        }
    }
}
