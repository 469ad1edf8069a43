/*
 * Refreshes the conversations of accounts whose friend or user data changed.
 */
package com.netease.nimlib.v2.conversation.cache;

import com.netease.nimlib.friend.FriendNickUtils;

import java.util.List;

public final class ConversationCacheBatchManager {

    private static final ConversationCacheBatchManager instance = new ConversationCacheBatchManager();

    private ConversationCacheBatchManager() {
    }

    public static ConversationCacheBatchManager getInstance() {
        return instance;
    }

    public void refreshAccounts(List<String> accounts) {
        for (String account : accounts) {
            String nick = FriendNickUtils.getFriendNick(account);
            ConversationCache.getInstance().updateFriendNick(account, nick, null, false);
            V2ConversationDBHelper.getInstance().completeDataByFriendNick(account, nick, null, true);
        }
    }
}
