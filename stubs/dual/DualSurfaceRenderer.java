// Stand-in for CameraX's DualSurfaceProcessor (renamed dual.DualSurfaceRenderer), with no GL: like
// the SurfaceRenderer stand-in, with a texture for each of the two cameras. A new frame is not
// drawn anywhere.
package dual;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.view.Surface;
import executor.ThreadExecutor;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import render.OutputSurface;

public class DualSurfaceRenderer implements SurfaceTexture.OnFrameAvailableListener {
    public final Map<OutputSurface, Surface> outputSurfaces = new ConcurrentHashMap<>();
    public final DualGlRenderer glRenderer;
    public final ThreadExecutor executor;
    public final Handler handler;
    public int inputSurfaceCount;
    public SurfaceTexture primaryTexture;
    public SurfaceTexture secondaryTexture;

    public DualSurfaceRenderer(DualGlRenderer glRenderer, ThreadExecutor executor, Handler handler) {
        this.glRenderer = glRenderer;
        this.executor = executor;
        this.handler = handler;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
    }
}
