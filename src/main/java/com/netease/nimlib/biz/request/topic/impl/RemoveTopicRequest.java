/*
 * Removes topics of one conversation: tag 1 the conversation type, 2 the target, 3 the topic ids
 * (a JSON array).
 */
package com.netease.nimlib.biz.request.topic.impl;

import com.netease.nimlib.biz.request.BaseRequest;
import com.netease.nimlib.push.packet.pack.PushPacket;
import com.netease.nimlib.sdk.v2.topic.V2NIMTopic;
import com.netease.nimlib.sdk.v2.utils.V2NIMConversationIdUtil;

import org.json.JSONArray;

import java.util.List;

/**
 * Removes a list of topics in one request under service 38, command 2. The conversation is taken
 * from the first topic only, so a topic from another conversation would still be sent under the
 * first topic's type and target.
 */
public class RemoveTopicRequest extends BaseRequest {

    public static final byte SERVICE_ID = 38;

    private final List<V2NIMTopic> topics;

    public RemoveTopicRequest(List<V2NIMTopic> topics) {
        this.topics = topics;
    }

    @Override
    public byte getServiceId() {
        return SERVICE_ID;
    }

    @Override
    public byte getCommandId() {
        return 2;
    }

    @Override
    public PushPacket packRequest() {
        PushPacket packet = new PushPacket();
        JSONArray ids = new JSONArray();
        for (V2NIMTopic topic : topics) {
            ids.put(topic.getTopicId());
        }
        // With an empty list, tags 1 and 2 are not written and tag 3 is "[]", so the body names no
        // conversation.
        if (!topics.isEmpty()) {
            String conversationId = topics.get(0).getConversationId();
            // V2NIMConversationIdUtil splits the conversation id into its type, which is sent as
            // its value, and its target id.
            packet.put(1, V2NIMConversationIdUtil.conversationType(conversationId).getValue());
            packet.put(2, V2NIMConversationIdUtil.conversationTargetId(conversationId));
        }
        return packet.put(3, ids.toString());
    }

    public List<V2NIMTopic> getTopics() {
        return topics;
    }
}
