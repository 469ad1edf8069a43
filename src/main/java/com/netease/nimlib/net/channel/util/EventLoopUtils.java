package com.netease.nimlib.net.channel.util;

import com.netease.nimlib.net.channel.EventLoop;

public final class EventLoopUtils {

    private EventLoopUtils() {
    }

    /**
     * Runs task at once when already on the loop's thread, else queues it there.
     */
    public static void execute(EventLoop eventLoop, Runnable task) {
        if (eventLoop.inEventLoop()) {
            task.run();
        } else {
            eventLoop.execute(task);
        }
    }
}
