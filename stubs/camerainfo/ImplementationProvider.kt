// Stand-in for CameraX's CameraInfo (renamed camerainfo.ImplementationProvider): the camera's
// state and zoom state.
package camerainfo

interface ImplementationProvider {
    fun getCameraState(): Any?

    fun getZoomState(): Any?
}
