// Stand-in for CameraX's ImageCaptureException (renamed into app.bridge): a capture failure with
// an error code.
package app.bridge

class CaptureFailure(private val code: Int, message: String, cause: Throwable?) : Exception(message, cause)
