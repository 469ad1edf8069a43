// Stand-ins for Play services' task listeners (renamed app.tasks): told a task's result, its
// failure, or that it finished either way.
package app.tasks

import com.google.android.gms.tasks.Task

fun interface TaskCallback {
    fun onSuccess(result: Any?)
}

fun interface TaskHook {
    fun onFailure(e: Exception)
}

fun interface TaskObserver {
    fun onComplete(task: Task<*>)
}
