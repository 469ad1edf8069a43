/*
 * Wraps a block with an executor, tracer and label in a TracedTask and hands it to TaskLauncher.
 */
package app.bridge3

import androidx.lifecycle.z_2
import app.dispatch.TracedTask
import app.dispatch.Tracer
import java.util.concurrent.Executor

/**
 * Launches [block] on [executor] under [tracer] with [label].
 */
object TracedExecutors {
  fun launchTraced(
      tracer: Tracer,
      label: String,
      executor: Executor,
      block: () -> Unit
  ): Tracer {
      val scope = TracedTask(
          executor,
          tracer,
          label,
          block,
          z_2(Tracer.INITIAL_STATE)
      )
      
      TaskLauncher.launch(scope)
      // Returns a new Tracer(0), not the tracer passed in.
      return Tracer(0)
  }
}
