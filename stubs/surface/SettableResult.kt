// Stand-in for CameraX's SettableFuture holder (renamed): keeps the completer of its future.
package surface

import futures.FutureCompleter

class SettableResult {
    @JvmField var completer: FutureCompleter? = null
}
