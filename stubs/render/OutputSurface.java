// Stand-in for CameraX's SurfaceOutput (renamed render.OutputSurface): hands out its Surface and
// takes the consumer it tells, on the executor, when it asks to be closed.
package render;

import android.view.Surface;
import consumer.EventConsumer;
import java.util.concurrent.Executor;

public interface OutputSurface {
    Surface getSurface(Executor executor, EventConsumer listener);
}
