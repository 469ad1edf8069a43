/*
 * Holds a topic reference whose conversation id, topic id and creation time are set once in the
 * constructor and returned unchanged by the V2NIMTopicRefer getters.
 */
package com.netease.nimlib.v2.topic.model;

import com.netease.nimlib.sdk.v2.topic.V2NIMTopicRefer;

/**
 * A topic reference read from a "topicId|createTime" key.
 */
public class TopicReferImpl implements V2NIMTopicRefer {
    private final String conversationId;
    private final long topicId;
    private final long createTime;

    /**
     * No checks: a null id or a zero value is kept as given.
     */
    public TopicReferImpl(String conversationId, long topicId, long createTime) {
        this.conversationId = conversationId;
        this.topicId = topicId;
        this.createTime = createTime;
    }

    @Override
    public String getConversationId() {
        return conversationId;
    }

    @Override
    public long getTopicId() {
        return topicId;
    }

    @Override
    public long getCreateTime() {
        return createTime;
    }
}
