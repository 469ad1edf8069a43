package com.netease.nimlib.v2.conversation.model;

import com.netease.nimlib.sdk.v2.conversation.enums.V2NIMConversationType;

/**
 * A conversation as one message has just changed it (a copy of the cached one, handed to the
 * observers).
 */
public class ConversationUpdate extends V2ConversationImpl {

    public ConversationUpdate(String conversationId, V2NIMConversationType type) {
        super(conversationId, type);
    }
}
