/*
 * Fixes a new topic's name and server extension at construction; both are kept as given, null
 * included, and are only read back through the two getters.
 */
package com.netease.nimlib.sdk.v2.topic.params;

/**
 * What a new topic is created with.
 */
public class V2NIMCreateTopicParams {
    private final String topicName;
    private final String serverExtension;

    public V2NIMCreateTopicParams(String topicName, String serverExtension) {
        this.topicName = topicName;
        this.serverExtension = serverExtension;
    }

    public String getTopicName() {
        return topicName;
    }

    public String getServerExtension() {
        return serverExtension;
    }
}
