// Stand-in for CameraX's OpenGlRenderer (renamed render.GlRenderer), with no GL: its init flag, its
// GL thread, the external texture id input surfaces are made from, and the output surfaces
// registered with it.
package render;

import android.view.Surface;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

public class GlRenderer {
    public final AtomicBoolean initState = new AtomicBoolean();
    public Thread glThread;
    public int textureId;
    private final Set<Surface> outputSurfaces = new CopyOnWriteArraySet<>();

    public void registerOutputSurface(Surface surface) {
        outputSurfaces.add(surface);
    }
}
