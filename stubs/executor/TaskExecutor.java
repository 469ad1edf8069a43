// Stand-in for CameraX's direct executor (renamed executor.TaskExecutor): runs each task on the
// calling thread.
package executor;

import java.util.concurrent.Executor;

public final class TaskExecutor implements Executor {
    @Override
    public void execute(Runnable command) {
        command.run();
    }
}
