// Stand-ins for kotlinx.coroutines' Job (renamed app.tasks): a task that is cancelled with an
// optional cause.
package app.tasks

interface CancellableTask {
    fun cancel(cause: Throwable?)
}

class TaskHandle : CancellableTask {
    @Volatile
    var cancelled = false
        private set

    override fun cancel(cause: Throwable?) {
        cancelled = true
    }
}
