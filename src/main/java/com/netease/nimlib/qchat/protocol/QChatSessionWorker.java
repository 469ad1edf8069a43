/*
 * Hands the events of one QChat route to the core on the route's own response thread, one after
 * another.
 */
package com.netease.nimlib.qchat.protocol;

import com.netease.nimlib.biz.handler.EventHandler;
import com.netease.nimlib.biz.listener.ResponseListener;
import com.netease.nimlib.biz.response.BaseEvent;
import com.netease.nimlib.concurrent.executor.TaskExecutor;
import com.netease.nimlib.log.file.core.Logger2;

/**
 * Runs each event through the listener on the given executor instead of the caller's thread.
 */
public class QChatSessionWorker implements EventHandler {

    private final TaskExecutor executor;
    private final ResponseListener listener;

    public QChatSessionWorker(TaskExecutor executor, ResponseListener listener) {
        this.executor = executor;
        this.listener = listener;
    }

    @Override
    public void handle(final BaseEvent event) {
        // handle returns at once, so the event is handled later, on the executor's thread.
        executor.execute(() -> {
            try {
                // false means no handler took the event; it is only logged at debug level, and the
                // event is dropped.
                if (!listener.handleEvent(event)) {
                    Logger2.debug("QChatSessionWorker", "nothing took " + event.getHeader());
                }
            } catch (Throwable t) {
                Logger2.error("QChatSessionWorker", "handle " + event.getHeader() + " failed", t);
            }
        });
    }
}
