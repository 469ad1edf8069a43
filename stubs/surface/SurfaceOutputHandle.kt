// Stand-in for CameraX's SurfaceOutputImpl (renamed): keeps the completer of its close future.
package surface

import futures.FutureCompleter

class SurfaceOutputHandle {
    @JvmField var closeCompleter: FutureCompleter? = null
}
