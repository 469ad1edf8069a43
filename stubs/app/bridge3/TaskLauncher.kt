// Stand-in for WorkManager's operation launcher (renamed app.bridge3.TaskLauncher): runs a traced
// task's block on its executor and marks its state done (Tracer(0)) once the block has run.
package app.bridge3

import app.dispatch.TracedTask
import app.dispatch.Tracer

object TaskLauncher {
    fun launch(task: TracedTask) {
        task.executor.execute {
            task.block()
            task.state.value = Tracer(0)
        }
    }
}
