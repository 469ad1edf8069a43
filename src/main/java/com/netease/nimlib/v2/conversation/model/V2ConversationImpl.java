/*
 * Keeps one conversation's cached state: the id and type are fixed when it is built, while the
 * unread count, last message and times are plain fields that callers change through setters with
 * no checks. ConversationCacheBatchManager.updateLastMessage calls setLastMessage and then
 * setLastMessageState on the cached object, and only then hands that same object to the listeners.
 */
package com.netease.nimlib.v2.conversation.model;

import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.v2.conversation.enums.V2NIMConversationType;
import com.netease.nimlib.sdk.v2.conversation.enums.V2NIMLastMessageState;

/**
 * A V2 conversation as the conversation cache keeps it: its id and type, its unread count, its
 * last message with that message's status, and its times.
 */
public class V2ConversationImpl {

    private final String conversationId;
    private final V2NIMConversationType type;
    /**
     * Starts at 0, and setUnreadCount stores any int exactly as given, with no range check.
     */
    private int unreadCount;
    private String lastMessageClientId;
    /**
     * Null until setLastMessage is first called.
     */
    private MsgStatusEnum lastMessageStatus;
    /**
     * Set apart from the last message's id and status, so it keeps its old value until
     * setLastMessageState is called.
     */
    private V2NIMLastMessageState lastMessageState;
    /**
     * Both times stay 0 until their setters are called.
     */
    private long createTime;
    private long updateTime;

    public V2ConversationImpl(String conversationId, V2NIMConversationType type) {
        this.conversationId = conversationId;
        this.type = type;
    }

    public String getConversationId() {
        return conversationId;
    }

    public V2NIMConversationType getType() {
        return type;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public String getLastMessageClientId() {
        return lastMessageClientId;
    }

    public MsgStatusEnum getLastMessageStatus() {
        return lastMessageStatus;
    }

    /**
     * Replaces the client id and the status together, so they always come from the same call.
     */
    public void setLastMessage(String messageClientId, MsgStatusEnum status) {
        this.lastMessageClientId = messageClientId;
        this.lastMessageStatus = status;
    }

    public V2NIMLastMessageState getLastMessageState() {
        return lastMessageState;
    }

    public void setLastMessageState(V2NIMLastMessageState lastMessageState) {
        this.lastMessageState = lastMessageState;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public String toString() {
        // Leaves out the type, createTime and lastMessageState; a fresh object prints
        // V2NIMConversation{conversationId='a', lastMessage='null', status=null, unread=0,
        // updateTime=0}.
        return "V2NIMConversation{conversationId='" + conversationId + "', lastMessage='" + lastMessageClientId
                + "', status=" + lastMessageStatus + ", unread=" + unreadCount + ", updateTime=" + updateTime + '}';
    }
}
