package com.netease.nimlib.sdk.v2.topic.option;

import com.netease.nimlib.sdk.v2.message.enums.V2NIMQueryDirection;

/**
 * One page of a conversation's topics: the time window, the page size, the direction and the
 * token of the page before (null for the first page).
 */
public class V2NIMTopicListOption {
    private final String conversationId;
    private final long beginTime;
    private final long endTime;
    private final int limit;
    private final V2NIMQueryDirection direction;
    private final String nextToken;

    public V2NIMTopicListOption(String conversationId, long beginTime, long endTime, int limit, V2NIMQueryDirection direction, String nextToken) {
        this.conversationId = conversationId;
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.limit = limit;
        this.direction = direction;
        this.nextToken = nextToken;
    }

    public String getConversationId() {
        return conversationId;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getLimit() {
        return limit;
    }

    public V2NIMQueryDirection getDirection() {
        return direction;
    }

    public String getNextToken() {
        return nextToken;
    }
}
