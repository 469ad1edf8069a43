// Stand-in for CameraX's camera2 capture callback wrapper (renamed camera.CaptureCallbackHolder):
// told when the capture of a request completed or failed.
package camera;

import failure.CaptureFailure;
import request.CaptureConfig;
import results.CaptureResultInfo;

public interface CaptureCallbackHolder {
    void onCompleted(CaptureConfig request, CaptureResultInfo result);

    void onFailed(CaptureConfig request, CaptureFailure failure);
}
