/*
 * A posted chat-room queue event carrying one element; kind 0 polled, 1 offered.
 */
package lambda;

import com.netease.nimlib.sdk.v2.chatroom.V2NIMChatroomQueueListener;
import com.netease.nimlib.sdk.v2.chatroom.model.V2NIMChatroomQueueElement;
import com.netease.nimlib.v2.chatroom.notification.QueueNotificationCenter;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Passes its one element and the listener set, both held by reference, to QueueNotificationCenter
 * when run.
 */
public final class ElementRunnable implements Runnable {
    private final CopyOnWriteArraySet<V2NIMChatroomQueueListener> listeners;
    private final V2NIMChatroomQueueElement element;
    private final int kind;

    public ElementRunnable(CopyOnWriteArraySet<V2NIMChatroomQueueListener> listeners, V2NIMChatroomQueueElement element, int kind) {
        this.listeners = listeners;
        this.element = element;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Only kind 0 is polled; 1 and any other value, such as 7, are dispatched as offered, so a
        // wrong kind never fails but reports an offer.
        if (kind == 0) {
            QueueNotificationCenter.dispatchPolled(listeners, element);
        } else {
            QueueNotificationCenter.dispatchOffered(listeners, element);
        }
    }
}
