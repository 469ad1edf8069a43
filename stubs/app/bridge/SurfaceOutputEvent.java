// Stand-in for CameraX's SurfaceOutput.Event (renamed app.bridge.SurfaceOutputEvent): the event an
// output surface sends its consumer when it asks to be closed.
package app.bridge;

import render.OutputSurface;

public final class SurfaceOutputEvent {
    public final OutputSurface surface;

    public SurfaceOutputEvent(OutputSurface surface) {
        this.surface = surface;
    }
}
