/*
 * Refreshes the conversations of accounts whose friend or user data changed, and the last
 * message of a conversation as its send ends.
 */
package com.netease.nimlib.v2.conversation.cache;

import com.netease.nimlib.friend.FriendNickUtils;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.v2.auth.enums.V2NIMDataSyncState;
import com.netease.nimlib.sdk.v2.auth.enums.V2NIMDataSyncType;
import com.netease.nimlib.sdk.v2.auth.model.V2NIMDataSyncDetail;
import com.netease.nimlib.sdk.v2.conversation.enums.V2NIMConversationType;
import com.netease.nimlib.sdk.v2.conversation.enums.V2NIMLastMessageState;
import com.netease.nimlib.sdk.v2.utils.V2NIMConversationIdUtil;
import com.netease.nimlib.session.IMMessageImpl;
import com.netease.nimlib.v2.SyncManager;
import com.netease.nimlib.v2.conversation.model.V2ConversationImpl;
import com.netease.nimlib.v2.notify.ConversationNotifier;

import java.util.Collections;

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

    /**
     * The kept conversation of the message shows it as its last message, with the status and
     * state; the listeners are told when notify is set. Nothing when the conversation is not kept.
     */
    public void updateLastMessage(IMMessageImpl message, MsgStatusEnum status, V2NIMLastMessageState state, boolean notify) {
        V2NIMConversationType type = ConversationCache.conversationType(message.getSessionType());
        V2ConversationImpl conversation = ConversationCache.getInstance().getConversation(
                V2NIMConversationIdUtil.conversationId(message.getSessionId(), type));
        if (conversation == null) {
            return;
        }
        conversation.setLastMessage(message.getMessageClientId(), status);
        conversation.setLastMessageState(state);
        if (notify) {
            ConversationNotifier.notifyChanged(Collections.singletonList(conversation));
        }
    }

    public void refreshAccounts(List<String> accounts) {
        for (String account : accounts) {
            String nick = FriendNickUtils.getFriendNick(account);
            ConversationCache.getInstance().updateFriendNick(account, nick, null, false);
            V2ConversationDBHelper.getInstance().completeDataByFriendNick(account, nick, null, true);
        }
    }
}
