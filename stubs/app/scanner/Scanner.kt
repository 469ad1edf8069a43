// Stand-ins for the mobile_scanner plugin's camera pieces (renamed): an action the scanner runs,
// and the camera session flagged while a frame is being processed, with its bound camera.
package app.scanner

fun interface ScanAction {
    fun perform()
}

class CameraSession {
    @Volatile
    var processing = false
    var camera: ScannerCamera? = null
}
