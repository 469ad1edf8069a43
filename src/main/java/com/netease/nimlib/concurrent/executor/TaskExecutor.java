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

    private final String name;
    private final Options options;
    private final boolean daemon;
    private ThreadPoolExecutor executor;

    /**
     * @param daemon whether the workers are daemon threads
     */
    public TaskExecutor(String name, Options options, boolean daemon) {
        this.name = name;
        this.options = options;
        this.daemon = daemon;
        executor = create();
    }

    private ThreadPoolExecutor create() {
        AtomicInteger count = new AtomicInteger();
        int threads = Math.max(options.coreThreads, options.maxThreads);
        ThreadPoolExecutor executor = new ThreadPoolExecutor(threads, threads,
                options.keepAliveMillis, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(), runnable -> {
                    Thread thread = new Thread(runnable, name + "#" + count.incrementAndGet());
                    thread.setDaemon(daemon);
                    return thread;
                });
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    /**
     * Starts the pool again after a stop; a running pool is left as it is.
     */
    public synchronized void start() {
        if (executor.isShutdown()) {
            executor = create();
        }
    }

    /**
     * Tasks already given still run; later ones are dropped until start.
     */
    public synchronized void stop() {
        executor.shutdown();
    }

    public void shutdown() {
        stop();
    }

    @Override
    public synchronized void execute(Runnable task) {
        if (executor.isShutdown()) {
            return;
        }
        executor.execute(task);
    }
}
