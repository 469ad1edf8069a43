// Stand-in for CameraX's merged lambda runnables (renamed tasks.TaskRunnable): kind picks the body.
// The callers make kind 26: tell an observer the observable's value.
package tasks

import camera.StateObserver

class TaskRunnable(private val kind: Int, private val first: Any?, private val second: Any?) : Runnable {
    override fun run() {
        when (kind) {
            26 -> (first as StateObserver).onNewData(second)
        }
    }
}
