/*
 * Holds one topic's trusted interval as an immutable value: the topic id and conversation id it
 * belongs to, and a begin and an end bound, each given as a time and a message client id. Each
 * TrustedInterval getter returns its field exactly as it was stored.
 */
package com.netease.nimlib.v2.topic.model;

import com.netease.nimlib.v2.topic.base.TrustedInterval;

/**
 * A topic's trusted interval as stored in topic_trusted_interval.
 */
public class TopicTrustedInterval implements TrustedInterval {
    private final long topicId;
    private final String conversationId;
    private final long beginTime;
    private final String beginMessageClientId;
    private final long endTime;
    private final String endMessageClientId;

    /**
     * Stores the arguments as given; it checks neither for null ids nor that beginTime is not
     * after endTime.
     */
    public TopicTrustedInterval(long topicId, String conversationId, long beginTime, String beginMessageClientId, long endTime, String endMessageClientId) {
        this.topicId = topicId;
        this.conversationId = conversationId;
        this.beginTime = beginTime;
        this.beginMessageClientId = beginMessageClientId;
        this.endTime = endTime;
        this.endMessageClientId = endMessageClientId;
    }

    @Override
    public long getTopicId() {
        return topicId;
    }

    @Override
    public String getConversationId() {
        return conversationId;
    }

    @Override
    public long getBeginTime() {
        return beginTime;
    }

    @Override
    public String getBeginMessageClientId() {
        return beginMessageClientId;
    }

    @Override
    public long getEndTime() {
        return endTime;
    }

    @Override
    public String getEndMessageClientId() {
        return endMessageClientId;
    }
}
