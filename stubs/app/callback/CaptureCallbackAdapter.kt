// Stand-in for camera-pipe's capture callback adapter (renamed app.callback): the camera2 callback
// it hands each capture on to.
package app.callback

import android.hardware.camera2.CameraCaptureSession

class CaptureCallbackAdapter(val callback: CameraCaptureSession.CaptureCallback)
