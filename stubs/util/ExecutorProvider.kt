// Stand-in for CameraX's CameraXExecutors (renamed): the direct executor and the main-thread one.
package util

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

object ExecutorProvider {
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    @JvmStatic
    fun direct(): Executor = Executor { it.run() }

    @JvmStatic
    fun main(): Executor = Executor { mainHandler.post(it) }
}
