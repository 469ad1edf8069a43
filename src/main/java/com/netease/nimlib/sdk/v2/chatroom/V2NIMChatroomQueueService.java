package com.netease.nimlib.sdk.v2.chatroom;

/**
 * The queue of the room a chat-room client is in: its change notices.
 */
public interface V2NIMChatroomQueueService {

    void addQueueListener(V2NIMChatroomQueueListener listener);

    void removeQueueListener(V2NIMChatroomQueueListener listener);
}
