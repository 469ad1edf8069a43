package com.netease.nimlib.concurrent.executor;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A named pool of worker threads for the SDK's background work.
 */
public class TaskExecutor implements Executor {

    /** Options of a pool: its core and most threads and how long an idle thread stays (ms). */
    public static final class Options {
        final int coreThreads;
        final int maxThreads;
        final long keepAliveMillis;

        public Options(int coreThreads, int maxThreads, long keepAliveMillis) {
            this.coreThreads = coreThreads;
            this.maxThreads = maxThreads;
            this.keepAliveMillis = keepAliveMillis;
        }
    }

    public static final Options DEFAULT_OPTIONS = new Options(1, 1, 60_000L);

    private final ThreadPoolExecutor executor;

    /**
     * @param daemon whether the workers are daemon threads
     */
    public TaskExecutor(String name, Options options, boolean daemon) {
        AtomicInteger count = new AtomicInteger();
        executor = new ThreadPoolExecutor(options.coreThreads, Math.max(options.coreThreads, options.maxThreads),
                options.keepAliveMillis, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(), runnable -> {
                    Thread thread = new Thread(runnable, name + "#" + count.incrementAndGet());
                    thread.setDaemon(daemon);
                    return thread;
                });
        executor.allowCoreThreadTimeOut(true);
    }

    @Override
    public void execute(Runnable task) {
        executor.execute(task);
    }
}
