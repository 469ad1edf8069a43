// Stand-in for CameraX's output-surface close callback (renamed merged lambda
// listener.SurfaceCloseListener): when the output surface asks to be closed, kind 1 drops it from a
// SurfaceRenderer's outputs and kind 2 from a DualSurfaceRenderer's.
package listener;

import app.bridge.SurfaceOutputEvent;
import consumer.EventConsumer;
import dual.DualSurfaceRenderer;
import render.OutputSurface;
import render.SurfaceRenderer;

public final class SurfaceCloseListener implements EventConsumer {
    private final int kind;
    private final Object renderer;
    private final OutputSurface output;

    public SurfaceCloseListener(int kind, Object renderer, OutputSurface output) {
        this.kind = kind;
        this.renderer = renderer;
        this.output = output;
    }

    @Override
    public void accept(SurfaceOutputEvent event) {
        if (kind == 1) {
            ((SurfaceRenderer) renderer).outputSurfaces.remove(output);
        } else {
            ((DualSurfaceRenderer) renderer).outputSurfaces.remove(output);
        }
    }
}
