// Stand-in for CameraX's merged lambda runnables (renamed): kind picks the body. The callers make
// kind 4 (complete the shutdown completer once deinit is done), 20 (a camera of the registry has
// released) and 24 (start a fetch on the main thread).
package tasks

import cameracore.CameraHandle
import cameracore.CameraRegistry
import fetch.FetchRequest
import futures.FutureCompleter

class DispatchRunnable(private val kind: Int, private val first: Any?, private val second: Any?) : Runnable {
    override fun run() {
        when (kind) {
            4 -> (second as FutureCompleter).set(null)
            20 -> {
                val registry = first as CameraRegistry
                synchronized(registry.lock) {
                    registry.releasing.remove(second as CameraHandle)
                    if (registry.releasing.isEmpty()) {
                        registry.deinitCompleter?.set(null)
                        registry.deinitCompleter = null
                        registry.deinitFuture = null
                    }
                }
            }
            24 -> (first as FetchRequest).fetch(second as FutureCompleter)
        }
    }
}
