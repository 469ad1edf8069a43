/*
 * What a V2 model names a message by: sender, receiver, client and server ids, conversation and
 * time.
 */
package com.netease.nimlib.sdk.v2.message;

/**
 * Each field is final and set once by the constructor, and there are no setters, so a reference
 * keeps the values it was built with.
 */
public class V2NIMMessageRefer {

    private final String senderId;
    private final String receiverId;
    private final String messageClientId;
    /**
     * Held as a String, whereas IMMessageImpl keeps its server id as a long and gives it out as a
     * String through getServerIdString.
     */
    private final String messageServerId;
    private final String conversationId;
    private final long createTime;

    /**
     * Values are stored unchecked; the five String parameters sit side by side (sender, receiver,
     * client id, server id, conversation), so a swapped argument still compiles.
     */
    public V2NIMMessageRefer(String senderId, String receiverId, String messageClientId, String messageServerId,
                             String conversationId, long createTime) {
        this.senderId = senderId;
        this.receiverId = receiverId;
        this.messageClientId = messageClientId;
        this.messageServerId = messageServerId;
        this.conversationId = conversationId;
        this.createTime = createTime;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public String getMessageClientId() {
        return messageClientId;
    }

    public String getMessageServerId() {
        return messageServerId;
    }

    public String getConversationId() {
        return conversationId;
    }

    public long getCreateTime() {
        return createTime;
    }
}
