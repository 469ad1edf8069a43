// Stand-in for androidx.concurrent's CallbackToFutureAdapter.Completer (renamed): completes the
// future it was made for.
package futures

import pending.PendingFuture

class FutureCompleter(private val future: PendingFuture) {
    fun set(value: Any?): Boolean = future.complete(value, null)

    fun complete(value: Any?): Boolean = set(value)

    fun setException(error: Throwable): Boolean = future.complete(null, error)
}
