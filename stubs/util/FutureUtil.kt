// Stand-in for androidx.concurrent's CallbackToFutureAdapter.getFuture (renamed): makes a future,
// hands its completer to the resolver, and fails the future if the resolver throws.
package util

import futures.FutureCompleter
import futures.FutureResolver
import pending.PendingFuture

object FutureUtil {
    @JvmStatic
    fun create(resolver: FutureResolver): PendingFuture {
        val future = PendingFuture()
        val completer = FutureCompleter(future)
        try {
            resolver.resolve(completer)
        } catch (e: Exception) {
            completer.setException(e)
        }
        return future
    }
}
