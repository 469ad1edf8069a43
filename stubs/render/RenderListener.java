// Stand-in for a CameraX surface processor's frame listener (renamed render.RenderListener); the
// stand-in renderer draws no frames, so it is told of none.
package render;

public interface RenderListener {
}
