/*
 * A posted chat-room queue event carrying a list of elements; kind 2 part cleared, 3 batch
 * offered, 4 batch updated.
 */
package lambda;

import com.netease.nimlib.sdk.v2.chatroom.V2NIMChatroomQueueListener;
import com.netease.nimlib.sdk.v2.chatroom.model.V2NIMChatroomQueueElement;
import com.netease.nimlib.v2.chatroom.notification.QueueNotificationCenter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The kind is fixed at construction, so run always makes the same single dispatch to
 * QueueNotificationCenter.
 */
public final class BatchRunnable implements Runnable {
    /**
     * The listener set and element list are kept by reference, not copied, so changes made before
     * run executes reach the dispatch.
     */
    private final CopyOnWriteArraySet<V2NIMChatroomQueueListener> listeners;
    private final List<V2NIMChatroomQueueElement> elements;
    private final int kind;

    public BatchRunnable(CopyOnWriteArraySet<V2NIMChatroomQueueListener> listeners, List<V2NIMChatroomQueueElement> elements, int kind) {
        this.listeners = listeners;
        this.elements = elements;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 2:
                QueueNotificationCenter.dispatchPartCleared(listeners, elements);
                break;
            case 3:
                QueueNotificationCenter.dispatchBatchOffered(listeners, elements);
                break;
            // Any kind but 2 or 3 lands here, so 4, and also an unexpected value such as 0, is
            // dispatched as batch updated.
            default:
                QueueNotificationCenter.dispatchBatchUpdated(listeners, elements);
                break;
        }
    }
}
