// Stand-in for CameraX's ImageCapture.ScreenFlashListener (renamed into app.bridge): told when the
// screen flash is done.
package app.bridge

interface ScreenFlashDoneListener {
    fun onFlashDone()
}
