package com.netease.nimlib.v2.topic.model;

import com.netease.nimlib.sdk.v2.message.V2NIMMessage;
import com.netease.nimlib.sdk.v2.topic.result.V2NIMTopicMessageListResult;

import java.util.List;

/**
 * A page of replies whose topic root is left for the next page: it reports more data and the
 * message the next page starts after.
 */
public class TopicDeferredResult extends V2NIMTopicMessageListResult {
    public TopicDeferredResult(List<V2NIMMessage> replyList, boolean hasMore, V2NIMMessage nextAnchor) {
        super(replyList, hasMore, nextAnchor);
    }
}
