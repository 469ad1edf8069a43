package com.netease.nimlib.sdk.v2.topic;

/**
 * A topic: the reply thread under one root message of a conversation.
 */
public interface V2NIMTopic extends V2NIMTopicRefer {
    String getTopicName();

    /** The root message's client id. */
    String getMessageClientId();

    /** The root message's server id; "" when absent. */
    String getMessageServerId();

    /** The root message's time. */
    long getMessageTime();

    String getServerExtension();

    long getUpdateTime();
}
