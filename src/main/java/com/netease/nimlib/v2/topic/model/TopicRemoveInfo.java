/*
 * A topic another client removed, as the server's push names it: its conversation, id and create
 * time.
 */
package com.netease.nimlib.v2.topic.model;

public class TopicRemoveInfo extends TopicReferImpl {

    public TopicRemoveInfo(String conversationId, long topicId, long createTime) {
        super(conversationId, topicId, createTime);
    }

    @Override
    public String toString() {
        return getConversationId() + "/" + getTopicId() + "|" + getCreateTime();
    }
}
