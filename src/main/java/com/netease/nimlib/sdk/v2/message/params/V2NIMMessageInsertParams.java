/*
 * Settings for inserting a message locally into a conversation: conversation ID, sender, creation
 * time, whether the conversation's last-message preview is updated, and an unread setting. Values
 * can be set through the constructors, the setters or the nested builder, which passes all five to
 * the full constructor. Nothing here checks the values: null IDs and a zero time are kept as
 * given.
 */
package com.netease.nimlib.sdk.v2.message.params;

public class V2NIMMessageInsertParams {

    /**
     * 会话ID
     */
    private String conversationId;

    /**
     * 发送者
     */
    private String senderId;

    /**
     * 消息时间
     */
    private long createTime;

    /**
     * 是否更新会话最新消息预览
     */
    private boolean lastMessageUpdateEnabled;


    /**
     * 是否开启未读
     */
    private Boolean unreadEnabled;


    /**
     * Preview updating defaults to true here and in the builder; the four- and five-argument
     * constructors take it explicitly.
     */
    public V2NIMMessageInsertParams() {
        lastMessageUpdateEnabled = true;
    }


    public String getConversationId() {
        return conversationId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getSenderId() {
        return senderId;
    }


    /**
     * Boxed, so it can be null as a third state besides true and false; the code that reads it
     * decides how null is treated.
     */
    public Boolean getUnreadEnabled() {
        return unreadEnabled;
    }

    public boolean isLastMessageUpdateEnabled() {
        return lastMessageUpdateEnabled;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setLastMessageUpdateEnabled(boolean lastMessageUpdateEnabled) {
        this.lastMessageUpdateEnabled = lastMessageUpdateEnabled;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }


    public void setUnreadEnabled(Boolean unreadEnabled) {
        this.unreadEnabled = unreadEnabled;
    }


    /*---------------------------- Constructor ----------------------------*/
    /**
     * 构造V2NIMMessageInsertParams实例
     *
     * @param conversationId 会话Id
     * @param senderId 发送者
     * @param createTime 消息时间
     * @param lastMessageUpdateEnabled 是否需要更新最后一条消息预览
     *
     */
    public V2NIMMessageInsertParams(String conversationId, String senderId, long createTime, boolean lastMessageUpdateEnabled) {
        // unreadEnabled is left null by this constructor.
        this.conversationId = conversationId;
        this.senderId = senderId;
        this.createTime = createTime;
        this.lastMessageUpdateEnabled = lastMessageUpdateEnabled;
    }


    /**
     * 构造V2NIMMessageInsertParams实例
     *
     * @param conversationId 会话Id
     * @param senderId 发送者
     * @param createTime 消息时间
     * @param lastMessageUpdateEnabled 是否需要更新最后一条消息预览
     * @param unreadEnabled 是否开启未读
     *
     */
    public V2NIMMessageInsertParams(String conversationId, String senderId, long createTime, boolean lastMessageUpdateEnabled,Boolean unreadEnabled) {
        this.conversationId = conversationId;
        this.senderId = senderId;
        this.createTime = createTime;
        this.lastMessageUpdateEnabled = lastMessageUpdateEnabled;
        this.unreadEnabled = unreadEnabled;
    }

    /* ----------------------- builder ----------------------- */

    public static class V2NIMMessageInsertParamsBuilder {

        private String conversationId;

        /**
         * Stays 0 when withCreateTime is not called, and is passed to the instance unchanged.
         */
        private long createTime = 0;

        private String senderId;


        /**
         * Matches the no-argument constructor's default, so leaving out
         * withLastMessageUpdateEnabled keeps preview updating on.
         */
        private boolean lastMessageUpdateEnabled = true;


        /**
         * Stays null unless withUnreadEnabled is called.
         */
        private Boolean unreadEnabled;


        private V2NIMMessageInsertParamsBuilder() {
        }

        public static V2NIMMessageInsertParamsBuilder builder() {
            return new V2NIMMessageInsertParamsBuilder();
        }

        /**
         * Always uses the five-argument constructor, so every builder field is copied, including a
         * null unreadEnabled.
         */
        public V2NIMMessageInsertParams build() {
            return new V2NIMMessageInsertParams(conversationId, senderId, createTime, lastMessageUpdateEnabled,unreadEnabled);
        }

        public V2NIMMessageInsertParamsBuilder withConversationId(String conversationId) {
            this.conversationId = conversationId;
            return this;
        }

        public V2NIMMessageInsertParamsBuilder withCreateTime(long createTime){
            this.createTime = createTime;
            return this;
        }
        public V2NIMMessageInsertParamsBuilder withLastMessageUpdateEnabled(boolean lastMessageUpdateEnabled) {
            this.lastMessageUpdateEnabled = lastMessageUpdateEnabled;
            return this;
        }

        public V2NIMMessageInsertParamsBuilder withSenderId(String senderId) {
            this.senderId = senderId;
            return this;
        }

        public V2NIMMessageInsertParamsBuilder withUnreadEnabled(Boolean unreadEnabled) {
            this.unreadEnabled = unreadEnabled;
            return this;
        }

    }
}
