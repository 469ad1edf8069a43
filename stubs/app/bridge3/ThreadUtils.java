// Stand-in for CameraX's executors helper (renamed app.bridge3.ThreadUtils): the direct executor,
// which runs each task on the calling thread.
package app.bridge3;

import java.util.concurrent.Executor;

public final class ThreadUtils {
    private static final Executor DIRECT = Runnable::run;

    private ThreadUtils() {
    }

    public static Executor executor() {
        return DIRECT;
    }
}
