// Stand-in for CameraX's surface-release callback (renamed merged lambda app.surface.ReleaseTask):
// once the camera is done with a provided surface, kind 0 releases the surface and its texture.
package app.surface;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import app.bridge.SurfaceRequest;
import java.util.function.Consumer;

public final class ReleaseTask implements Consumer<SurfaceRequest> {
    private final int kind;
    private final Surface surface;
    private final SurfaceTexture texture;

    public ReleaseTask(int kind, Surface surface, SurfaceTexture texture) {
        this.kind = kind;
        this.surface = surface;
        this.texture = texture;
    }

    @Override
    public void accept(SurfaceRequest request) {
        surface.release();
        texture.release();
    }
}
