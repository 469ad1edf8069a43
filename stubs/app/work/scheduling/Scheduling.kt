// Stand-ins for WorkManager's Scheduler and Schedulers (renamed app.work.scheduling): a scheduler
// cancels a work spec; schedule hands the database's eligible work to the schedulers, and the
// stand-in WorkDatabase holds none, so there is nothing to hand.
package app.work.scheduling

import androidx.work.impl.WorkDatabase
import app.work.config.WorkConfiguration

interface WorkScheduler {
    fun cancel(workSpecId: String)
}

object SchedulerRunner {
    fun schedule(configuration: WorkConfiguration, workDatabase: WorkDatabase, schedulers: List<WorkScheduler>) {}
}
