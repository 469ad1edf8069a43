// Stand-in for CameraX's dual input-surface release callback (renamed
// dual.DualInputSurfaceRelease): once the camera is done with the surface, the texture and surface
// are released and the renderer counts one input surface less.
package dual;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import app.bridge.SurfaceRequest;
import java.util.function.Consumer;

public final class DualInputSurfaceRelease implements Consumer<SurfaceRequest> {
    private final DualSurfaceRenderer renderer;
    private final SurfaceTexture texture;
    private final Surface surface;

    public DualInputSurfaceRelease(DualSurfaceRenderer renderer, SurfaceTexture texture, Surface surface) {
        this.renderer = renderer;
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
