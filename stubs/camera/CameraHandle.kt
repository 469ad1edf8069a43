// Stand-in for CameraX's Camera (renamed camera.CameraHandle): its camera info.
package camera

interface CameraHandle {
    fun getCameraInfo(): Any?
}
