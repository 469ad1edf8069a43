// Stand-in for CameraX's CaptureNode (renamed): the request in progress and where its images and
// failures go.
package capture

import android.media.Image
import pipeline.CaptureRequestInfo
import pipeline.RequestError

interface CaptureNodeHandler {
    val currentRequest: CaptureRequestInfo?

    fun onImage(image: Image)

    fun onFailure(error: RequestError)
}
