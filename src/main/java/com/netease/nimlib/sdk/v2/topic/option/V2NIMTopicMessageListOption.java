package com.netease.nimlib.sdk.v2.topic.option;

/**
 * The option a page of a topic's messages was asked with; kept beside the trusted interval the
 * page yields.
 */
public class V2NIMTopicMessageListOption {
}
