// Stand-in for a renamed library counter of pending completions: completes once the count reaches
// zero, and keeps the failure when it goes below.
package app.sync

class PendingCounter(var pending: Long) {
    val lock = Any()
    var closed = false
    var failure: Exception? = null
    var completed = false
        private set

    fun complete() {
        synchronized(lock) { completed = true }
    }
}
