/*
 * The thread a channel's events run on: tasks run one at a time, in the order they were given.
 */
package com.netease.nimlib.net.channel;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class EventLoop implements Executor {

    private final ExecutorService executor;
    private volatile Thread thread;

    public EventLoop(String name) {
        this.executor = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            thread = t;
            return t;
        });
    }

    /**
     * Throws RejectedExecutionException once the loop is shut down.
     */
    @Override
    public void execute(Runnable task) {
        executor.execute(task);
    }

    public boolean inEventLoop() {
        return Thread.currentThread() == thread;
    }

    public void shutdown() {
        executor.shutdown();
    }
}
