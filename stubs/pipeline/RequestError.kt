// Stand-in for CameraX's TakePictureManager.CaptureError (renamed): a failure of one capture request.
package pipeline

import app.bridge.CaptureFailure

class RequestError(private val requestId: Int, private val failure: CaptureFailure)
