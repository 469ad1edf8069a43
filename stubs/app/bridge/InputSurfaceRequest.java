// Stand-in: another name of CameraX's SurfaceRequest (renamed app.bridge.SurfaceRequest), as its
// surface processors see it, joined to it as a subtype: whether the request is for the primary
// camera, and listeners to run, on their executor, if the request is cancelled.
package app.bridge;

import android.util.Size;
import java.util.concurrent.Executor;

public class InputSurfaceRequest extends SurfaceRequest {
    public final boolean isPrimary;
    private Executor cancellationExecutor;
    private Runnable cancellationListener;

    public InputSurfaceRequest(Size resolution, boolean isPrimary) {
        super(resolution);
        this.isPrimary = isPrimary;
    }

    public synchronized void addCancellationListener(Executor executor, Runnable listener) {
        this.cancellationExecutor = executor;
        this.cancellationListener = listener;
    }
}
