package com.netease.nimlib.sdk.v2.topic;

/**
 * Points at one topic: its conversation, its id and its create time (a topic's id and create time
 * together name it, as TopicPacketHelper.topicKey writes them).
 */
public interface V2NIMTopicRefer {
    String getConversationId();

    long getTopicId();

    long getCreateTime();
}
