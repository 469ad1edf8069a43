// Stand-in for androidx.concurrent's CallbackToFutureAdapter.Completer (renamed): completes the
// future it was made for.
package futures

import pending.PendingFuture
import java.util.concurrent.Executor

class FutureCompleter(private val future: PendingFuture) {
    fun set(value: Any?): Boolean = future.complete(value, null)

    fun complete(value: Any?): Boolean = set(value)

    fun setException(error: Throwable): Boolean = future.complete(null, error)

    /** [listener] runs on [executor] once the future is done, cancelled or not. */
    fun addCancelListener(listener: Runnable, executor: Executor) = future.whenDone(listener, executor)
}
