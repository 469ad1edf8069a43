// Stand-in for CameraX's DefaultSurfaceProcessor (renamed render.SurfaceRenderer), with no GL: its
// listeners, GL renderer, executor and handler, the output surfaces it draws to and the count of
// input surfaces it has handed out. A new input frame is not drawn anywhere.
package render;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.view.Surface;
import executor.ThreadExecutor;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SurfaceRenderer implements SurfaceTexture.OnFrameAvailableListener {
    public final List<RenderListener> listeners = new CopyOnWriteArrayList<>();
    public final Map<OutputSurface, Surface> outputSurfaces = new ConcurrentHashMap<>();
    public final GlRenderer glRenderer;
    public final ThreadExecutor executor;
    public final Handler handler;
    public int inputSurfaceCount;

    public SurfaceRenderer(GlRenderer glRenderer, ThreadExecutor executor, Handler handler) {
        this.glRenderer = glRenderer;
        this.executor = executor;
        this.handler = handler;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
    }
}
