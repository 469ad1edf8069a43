// Stand-in for WorkManager's launched operation (renamed app.dispatch.TracedTask): a block to run
// on an executor under a label, with the state holder it reports to.
package app.dispatch

import androidx.lifecycle.z_2
import java.util.concurrent.Executor

class TracedTask(
    val executor: Executor,
    val tracer: Tracer,
    val label: String,
    val block: () -> Unit,
    val state: z_2,
)
