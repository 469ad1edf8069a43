/*
 * Callback for a chat room's queue, registered through V2NIMChatroomQueueService. It hears single
 * elements offered or polled, the whole queue dropped, and lists of elements partly cleared,
 * batch-updated or batch-offered.
 */
package com.netease.nimlib.sdk.v2.chatroom;

import com.netease.nimlib.sdk.v2.chatroom.model.V2NIMChatroomQueueElement;

import java.util.List;

/**
 * Told of changes to a chat room's queue.
 */
public interface V2NIMChatroomQueueListener {
    void onChatroomQueueOffered(V2NIMChatroomQueueElement element);

    void onChatroomQueuePolled(V2NIMChatroomQueueElement element);

    /**
     * This carries no elements, because the entire queue is gone.
     */
    void onChatroomQueueDropped();

    void onChatroomQueuePartCleared(List<V2NIMChatroomQueueElement> elements);

    void onChatroomQueueBatchUpdated(List<V2NIMChatroomQueueElement> elements);

    void onChatroomQueueBatchOffered(List<V2NIMChatroomQueueElement> elements);
}
