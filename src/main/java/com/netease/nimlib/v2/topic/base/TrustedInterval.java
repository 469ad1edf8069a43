package com.netease.nimlib.v2.topic.base;

/**
 * The span of a topic's messages the local store is known to hold completely: from the begin
 * message (time and client id) to the end message.
 */
public interface TrustedInterval {
    long getTopicId();

    String getConversationId();

    long getBeginTime();

    String getBeginMessageClientId();

    long getEndTime();

    String getEndMessageClientId();
}
