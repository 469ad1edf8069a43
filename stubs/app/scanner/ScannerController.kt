// Stand-ins for the mobile_scanner plugin's zoom pieces (renamed app.scanner): the scanner with its
// camera session, the bound camera and its controls, the error of a camera not bound yet, and the
// result handlers (Kotlin functions).
package app.scanner

class ScannerController(var cameraSession: CameraSession?)

class ScannerCamera(val control: Any?) {
    fun controls(): Any? = control
}

class CameraNotReadyException : Exception()

typealias ScanResultHandler = (Any?) -> Any?

typealias ScanSuccessHandler = (Any?) -> Any?
