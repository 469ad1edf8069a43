/*
 * A V2 conversation kept by the server (cloud conversation).
 */
package com.netease.nimlib.sdk.v2.conversation.model;

public interface V2NIMConversation {
    String getConversationId();
}
