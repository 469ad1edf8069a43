// Stand-in for CameraX's ImageReaderProxy.OnImageAvailableListener (renamed).
package cameracore

interface ImageAvailableListener {
    fun onImageAvailable(reader: ImageReaderHandle)
}
