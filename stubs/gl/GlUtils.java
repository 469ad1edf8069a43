// Stand-in for CameraX's GLUtils checks (renamed gl.GlUtils): the renderer is in the expected
// initialized state, and the caller is on the renderer's GL thread.
package gl;

import java.util.concurrent.atomic.AtomicBoolean;

public final class GlUtils {
    private GlUtils() {
    }

    public static void checkState(AtomicBoolean initState, boolean expected) {
        if (initState.get() != expected) {
            throw new IllegalStateException(expected ? "GlRenderer is not initialized" : "GlRenderer is already initialized");
        }
    }

    public static void checkGlThread(Thread glThread) {
        if (Thread.currentThread() != glThread) {
            throw new IllegalStateException("Method call must be made on the GL thread");
        }
    }
}
