package com.netease.nimlib.sdk.v2.topic.result;

import com.netease.nimlib.sdk.v2.message.V2NIMMessage;

import java.util.List;

/**
 * One page of a topic's messages, whether more follow and the message the next page starts after.
 */
public class V2NIMTopicMessageListResult {
    private final List<V2NIMMessage> replyList;
    private final boolean hasMore;
    private final V2NIMMessage anchorMessage;

    public V2NIMTopicMessageListResult(List<V2NIMMessage> replyList, boolean hasMore, V2NIMMessage anchorMessage) {
        this.replyList = replyList;
        this.hasMore = hasMore;
        this.anchorMessage = anchorMessage;
    }

    public List<V2NIMMessage> getReplyList() {
        return replyList;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public V2NIMMessage getAnchorMessage() {
        return anchorMessage;
    }
}
