/*
 * A posted chat-room queue event without payload; kind 1 dropped.
 */
package lambda;

import com.netease.nimlib.sdk.v2.chatroom.V2NIMChatroomQueueListener;
import com.netease.nimlib.v2.chatroom.notification.QueueNotificationCenter;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The kind is fixed at construction and only decides whether run dispatches at all.
 */
public final class DropRunnable implements Runnable {
    private final CopyOnWriteArraySet<V2NIMChatroomQueueListener> listeners;
    private final int kind;

    public DropRunnable(CopyOnWriteArraySet<V2NIMChatroomQueueListener> listeners, int kind) {
        this.listeners = listeners;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Any kind other than 1, such as 0, makes run a no-op, so no listener hears anything.
        if (kind == 1) {
            QueueNotificationCenter.dispatchDropped(listeners);
        }
    }
}
