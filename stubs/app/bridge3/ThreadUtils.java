// Stand-in for CameraX's executors helper (renamed app.bridge3.ThreadUtils): the direct executor,
// which runs each task on the calling thread.
package app.bridge3;

import executor.TaskExecutor;

import java.util.concurrent.Executor;

public final class ThreadUtils {
    private static final TaskExecutor DIRECT = new TaskExecutor();

    private ThreadUtils() {
    }

    public static Executor executor() {
        return DIRECT;
    }

    public static TaskExecutor defaultExecutor() {
        return DIRECT;
    }
}
