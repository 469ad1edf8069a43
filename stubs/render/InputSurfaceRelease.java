// Stand-in for CameraX's input-surface release callback (renamed render.InputSurfaceRelease): once
// the camera is done with the surface, the texture and surface are released and the renderer
// counts one input surface less.
package render;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import app.bridge.InputSurfaceRequest;
import app.bridge.SurfaceRequest;
import java.util.function.Consumer;

public final class InputSurfaceRelease implements Consumer<SurfaceRequest> {
    private final SurfaceRenderer renderer;
    private final InputSurfaceRequest request;
    private final SurfaceTexture texture;
    private final Surface surface;

    public InputSurfaceRelease(SurfaceRenderer renderer, InputSurfaceRequest request, SurfaceTexture texture, Surface surface) {
        this.renderer = renderer;
        this.request = request;
        this.texture = texture;
        this.surface = surface;
    }

    @Override
    public void accept(SurfaceRequest released) {
        texture.setOnFrameAvailableListener(null);
        texture.release();
        surface.release();
        renderer.inputSurfaceCount--;
    }
}
