// Stand-in for CameraX's ImageReaderProxy wrapper that counts the images it hands on (renamed into
// app.bridge): the count and its lock, and where an available image goes.
package app.bridge

import cameracore.ImageReaderHandle

abstract class TrackedImageReader {
    @JvmField val lock = Any()
    @JvmField var pendingCount = 0

    abstract fun onImageReady(reader: ImageReaderHandle)
}
