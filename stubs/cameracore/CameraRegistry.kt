// Stand-in for CameraX's CameraRepository (renamed): the cameras by id, those still releasing, and
// the deinit future with its completer.
package cameracore

import futures.FutureCompleter
import pending.PendingFuture

class CameraRegistry {
    @JvmField val lock = Any()
    @JvmField val cameras = LinkedHashMap<String, CameraHandle>()
    @JvmField val releasing = HashSet<CameraHandle>()
    @JvmField var deinitFuture: PendingFuture? = null
    @JvmField var deinitCompleter: FutureCompleter? = null
}
