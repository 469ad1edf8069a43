// Stand-in for a renamed library request (a CameraX/camera-pipe future-backed fetch): started on
// the main thread with the completer of its future.
package fetch

import futures.FutureCompleter

interface FetchRequest {
    fun fetch(completer: FutureCompleter)
}
