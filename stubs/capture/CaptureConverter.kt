// Stand-in for CameraX's camera2 request converter (renamed capture.CaptureConverter): the stand-in
// camera has no request type of its own, so a capture configuration stands for its request.
package capture

import request.CaptureConfig

class CaptureConverter {
    companion object {
        @JvmStatic
        fun convert(config: CaptureConfig): CaptureConfig = config
    }
}
