// Stand-in for CameraX's CameraCaptureFailure (renamed failure.CaptureFailure): only a type here.
package failure;

public class CaptureFailure {
}
