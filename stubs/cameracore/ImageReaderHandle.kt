// Stand-in for CameraX's ImageReaderProxy (renamed): the reader an image-available callback gets.
package cameracore

import android.media.Image

interface ImageReaderHandle {
    fun acquireLatestImage(): Image?
}
