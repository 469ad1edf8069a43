// Stand-in for CameraX's GL-thread executor (renamed executor.ThreadExecutor): runs tasks on the
// handler of the renderer's thread.
package executor;

import android.os.Handler;
import java.util.concurrent.Executor;

public class ThreadExecutor implements Executor {
    private final Handler handler;

    public ThreadExecutor(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void execute(Runnable command) {
        handler.post(command);
    }
}
