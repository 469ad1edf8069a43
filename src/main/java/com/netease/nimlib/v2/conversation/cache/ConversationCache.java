/*
 * The V2 conversations (in memory), by conversation id, as the messages sent and received change
 * them; and the names the P2P conversations show, by the other account: the friend's alias or
 * name, kept as friends change.
 */
package com.netease.nimlib.v2.conversation.cache;

import android.text.TextUtils;

import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.v2.conversation.enums.V2NIMConversationType;
import com.netease.nimlib.sdk.v2.utils.V2NIMConversationIdUtil;
import com.netease.nimlib.session.IMMessageImpl;
import com.netease.nimlib.session.SessionInfo;
import com.netease.nimlib.v2.conversation.model.ConversationUpdate;
import com.netease.nimlib.v2.conversation.model.V2ConversationImpl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ConversationCache {

    private static final ConversationCache instance = new ConversationCache();

    private final Map<String, String> friendNicks = new ConcurrentHashMap<>();
    private final Map<String, V2ConversationImpl> conversations = new ConcurrentHashMap<>();

    private ConversationCache() {
    }

    public static ConversationCache getInstance() {
        return instance;
    }

    /**
     * The session's conversation as the session's latest message (null: the session's own) now
     * makes it, kept and handed back as the change to tell; null for a session with no contact.
     */
    public ConversationUpdate update(SessionInfo session, IMMessageImpl latestMessage) {
        if (session == null || TextUtils.isEmpty(session.getContactId())) {
            return null;
        }
        V2NIMConversationType type = conversationType(session.getSessionType());
        String conversationId = V2NIMConversationIdUtil.conversationId(session.getContactId(), type);
        V2ConversationImpl kept = conversations.get(conversationId);
        ConversationUpdate update = new ConversationUpdate(conversationId, type);
        update.setCreateTime(kept != null ? kept.getCreateTime() : session.getTime());
        update.setUpdateTime(Math.max(session.getTime(), kept != null ? kept.getUpdateTime() : 0));
        update.setUnreadCount(session.getUnreadCount());
        update.setLastMessage(latestMessage != null ? latestMessage.getMessageClientId() : session.getRecentMessageId(),
                session.getMsgStatus());
        if (kept != null && TextUtils.equals(kept.getLastMessageClientId(), update.getLastMessageClientId())) {
            update.setLastMessageState(kept.getLastMessageState());
        }
        conversations.put(conversationId, update);
        return update;
    }

    public ConversationUpdate buildUpdate(SessionInfo session, IMMessageImpl latestMessage) {
        return update(session, latestMessage);
    }

    /**
     * Null when the conversation is not kept.
     */
    public V2ConversationImpl getConversation(String conversationId) {
        return conversationId == null ? null : conversations.get(conversationId);
    }

    static V2NIMConversationType conversationType(SessionTypeEnum sessionType) {
        if (sessionType == SessionTypeEnum.Team) {
            return V2NIMConversationType.V2NIM_CONVERSATION_TYPE_TEAM;
        } else if (sessionType == SessionTypeEnum.SUPER_TEAM) {
            return V2NIMConversationType.V2NIM_CONVERSATION_TYPE_SUPER_TEAM;
        }
        return V2NIMConversationType.V2NIM_CONVERSATION_TYPE_P2P;
    }

    /**
     * The friend's nick (none when null) for the conversation with the account; the user's own name
     * replaces it when given.
     */
    public void updateFriendNick(String account, String friendNick, String userName, boolean log) {
        String nick = userName != null ? userName : friendNick;
        if (nick == null) {
            friendNicks.remove(account);
        } else {
            friendNicks.put(account, nick);
        }
        if (log) {
            Logger2.d("ConversationCache", "friend nick of " + account + ": " + nick);
        }
    }

    /**
     * Null when the conversation shows no nick.
     */
    public String getFriendNick(String account) {
        return friendNicks.get(account);
    }
}
