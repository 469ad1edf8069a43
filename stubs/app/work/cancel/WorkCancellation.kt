// Stand-in for WorkManager's CancelWorkRunnable (renamed): cancels a work by its id in the registry.
package app.work.cancel

import app.work.WorkRegistry

object WorkCancellation {
    @JvmStatic
    fun cancelById(registry: WorkRegistry, id: String) {
        synchronized(registry.cancelled) { registry.cancelled.add(id) }
    }
}
