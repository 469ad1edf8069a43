// Stand-in for CameraX's CameraCaptureResult (renamed results.CaptureResultInfo): only a type here.
package results;

public class CaptureResultInfo {
}
