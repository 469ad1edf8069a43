/*
 * A V2 conversation kept only on this device (local conversation).
 */
package com.netease.nimlib.sdk.v2.conversation.model;

public interface V2NIMLocalConversation {
    String getConversationId();
}
