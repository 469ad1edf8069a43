// Stand-ins for WorkManager's processor pieces (renamed app.work): a work spec id, the registry
// work is cancelled in, the processor whose execution listeners are told a work ran, and such a
// listener.
package app.work

data class WorkSpecId(val id: String)

class WorkRegistry {
    val cancelled = LinkedHashSet<String>()
}

class WorkProcessor {
    val lock = Any()
    val listeners = ArrayList<ExecutionListener>()
}

fun interface ExecutionListener {
    fun onExecuted(token: Any?, needsReschedule: Boolean)
}
