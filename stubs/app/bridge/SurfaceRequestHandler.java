// Stand-in for CameraX's Preview.SurfaceProvider (renamed app.bridge.SurfaceRequestHandler).
package app.bridge;

public interface SurfaceRequestHandler {
    void onSurfaceRequested(SurfaceRequest request);
}
