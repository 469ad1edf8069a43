// Stand-in for CameraX's TakePictureManager.CaptureError (renamed): a failure of one capture request.
package pipeline

import app.bridge.CaptureFailure

class RequestError(@JvmField val requestId: Int, @JvmField val failure: CaptureFailure)
