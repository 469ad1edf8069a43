// Stand-in for a renamed Guava ListenableFuture as CameraX uses it: a future completed once, whose
// whenDone (addListener) runs each listener on its executor once the future is done.
package pending

import java.util.concurrent.Executor

class PendingFuture {
    private val listeners = ArrayList<Pair<Runnable, Executor>>()
    private var done = false

    private var value: Any? = null
    private var failure: Throwable? = null

    fun whenDone(listener: Runnable, executor: Executor) {
        synchronized(listeners) {
            if (!done) {
                listeners.add(listener to executor)
                return
            }
        }
        executor.execute(listener)
    }

    /** Completes the future with [result] or [error]; false when it was already done. */
    fun complete(result: Any?, error: Throwable?): Boolean {
        val toRun: List<Pair<Runnable, Executor>>
        synchronized(listeners) {
            if (done) return false
            value = result
            failure = error
            done = true
            toRun = ArrayList(listeners)
            listeners.clear()
        }
        for ((listener, executor) in toRun) executor.execute(listener)
        return true
    }
}
