// Stand-in for CameraX's CameraInternal (renamed): a camera whose release ends a future.
package cameracore

import pending.PendingFuture

interface CameraHandle {
    fun release(): PendingFuture
}
