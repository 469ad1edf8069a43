// Stand-in for CameraX's SurfaceRequest (renamed app.bridge.SurfaceRequest): a camera's request for
// a Surface of the given resolution. The provider answers it with provideSurface, handing over the
// surface and the listener to run, on the executor, once the camera is done with it.
package app.bridge;

import android.util.Size;
import android.view.Surface;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

public class SurfaceRequest {
    public final Size resolution;
    Surface surface;
    Executor executor;
    Consumer<SurfaceRequest> listener;

    public SurfaceRequest(Size resolution) {
        this.resolution = resolution;
    }

    public synchronized void provideSurface(Surface surface, Executor executor, Consumer<SurfaceRequest> listener) {
        this.surface = surface;
        this.executor = executor;
        this.listener = listener;
    }
}
