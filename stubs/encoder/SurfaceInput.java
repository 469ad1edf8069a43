// Stand-in for CameraX's encoder surface input (renamed encoder.SurfaceInput): only a type here.
package encoder;

public class SurfaceInput {
}
