package com.netease.nimlib.v2.topic;

import android.text.TextUtils;

import com.netease.nimlib.sdk.v2.message.V2NIMMessage;
import com.netease.nimlib.sdk.v2.message.enums.V2NIMQueryDirection;
import com.netease.nimlib.sdk.v2.message.enums.V2NIMSortOrder;
import com.netease.nimlib.sdk.v2.topic.V2NIMTopic;
import com.netease.nimlib.sdk.v2.topic.option.V2NIMTopicMessageListOption;
import com.netease.nimlib.sdk.v2.topic.result.V2NIMTopicMessageListResult;
import com.netease.nimlib.v2.topic.base.TrustedInterval;
import com.netease.nimlib.v2.topic.model.TopicTrustedInterval;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builds the pages of a topic's messages and the trusted intervals they yield. Messages come in
 * query order (DESC: newest first); pages go out in the asked sort order.
 */
class TopicResultBuilder {

    /**
     * The replies were read with one probe past the limit: more follow when the probe was found,
     * and the page keeps at most limit replies (all when limit is 0 or less). The anchor is the
     * page's last reply in query order.
     */
    static V2NIMTopicMessageListResult buildListResult(List<V2NIMMessage> messages, int limit, V2NIMQueryDirection direction, V2NIMSortOrder order) {
        boolean hasMore = limit > 0 && messages.size() > limit;
        List<V2NIMMessage> page = hasMore ? new ArrayList<>(messages.subList(0, limit)) : new ArrayList<>(messages);
        V2NIMMessage anchor = page.isEmpty() ? null : page.get(page.size() - 1);
        return new V2NIMTopicMessageListResult(sort(page, direction, order), hasMore, anchor);
    }

    /**
     * The root when the list holds it; else, with fromEdge, the message furthest in query
     * direction (the one the next page starts after), else null.
     */
    static V2NIMMessage findRootMessage(List<V2NIMMessage> messages, boolean fromEdge, V2NIMQueryDirection direction, V2NIMSortOrder order, String rootClientId) {
        if (messages == null || messages.isEmpty()) {
            return null;
        }
        V2NIMMessage edge = null;
        for (V2NIMMessage message : messages) {
            if (TextUtils.equals(message.getMessageClientId(), rootClientId)) {
                return message;
            }
            if (edge == null || (direction == V2NIMQueryDirection.V2NIM_QUERY_DIRECTION_DESC
                    ? message.getCreateTime() < edge.getCreateTime() : message.getCreateTime() > edge.getCreateTime())) {
                edge = message;
            }
        }
        return fromEdge ? edge : null;
    }

    /**
     * The replies with the root merged in: the root is the topic's oldest message, so it ends a
     * DESC page and starts an ASC one; the page keeps at most limit messages.
     */
    static V2NIMTopicMessageListResult buildResultWithRoot(List<V2NIMMessage> replies, int limit, V2NIMQueryDirection direction, V2NIMSortOrder order, V2NIMMessage root, V2NIMMessage anchor) {
        List<V2NIMMessage> messages = new ArrayList<>(replies);
        if (direction == V2NIMQueryDirection.V2NIM_QUERY_DIRECTION_DESC) {
            messages.add(root);
        } else {
            messages.add(0, root);
        }
        return buildListResult(messages, limit, direction, order);
    }

    /**
     * Only a page read from the server proves the local store complete over its span: the asked
     * interval widened to the page's first and last messages. Null for a local read or when there
     * is nothing to keep.
     */
    static TrustedInterval buildTrustedInterval(V2NIMTopic topic, TrustedInterval requestInterval, List<V2NIMMessage> messages,
                                                V2NIMTopicMessageListOption option, boolean isOnlineVisiting) {
        if (!isOnlineVisiting || topic == null) {
            return null;
        }
        long beginTime = requestInterval == null ? 0 : requestInterval.getBeginTime();
        String beginClientId = requestInterval == null ? "" : requestInterval.getBeginMessageClientId();
        long endTime = requestInterval == null ? 0 : requestInterval.getEndTime();
        String endClientId = requestInterval == null ? "" : requestInterval.getEndMessageClientId();
        if (messages != null) {
            for (V2NIMMessage message : messages) {
                long time = message.getCreateTime();
                if (beginTime <= 0 || time < beginTime) {
                    beginTime = time;
                    beginClientId = message.getMessageClientId();
                }
                if (time > endTime) {
                    endTime = time;
                    endClientId = message.getMessageClientId();
                }
            }
        }
        if (beginTime <= 0 && endTime <= 0) {
            return null;
        }
        return new TopicTrustedInterval(topic.getTopicId(), topic.getConversationId(), beginTime, beginClientId, endTime, endClientId);
    }

    /** Query order turned into the sort order: reversed when they differ. */
    private static List<V2NIMMessage> sort(List<V2NIMMessage> messages, V2NIMQueryDirection direction, V2NIMSortOrder order) {
        boolean queryDesc = direction == V2NIMQueryDirection.V2NIM_QUERY_DIRECTION_DESC;
        boolean sortDesc = order == V2NIMSortOrder.V2NIM_SORT_ORDER_DESC;
        if (queryDesc != sortDesc) {
            Collections.reverse(messages);
        }
        return messages;
    }
}
