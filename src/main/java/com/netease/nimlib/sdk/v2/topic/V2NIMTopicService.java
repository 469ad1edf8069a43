package com.netease.nimlib.sdk.v2.topic;

/**
 * A V2 service of the SDK, as the request proxy names it; its calls are not written in this tree.
 */
public interface V2NIMTopicService {
}
