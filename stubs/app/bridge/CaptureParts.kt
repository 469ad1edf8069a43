// Stand-ins for CameraX and camera-pipe pieces renamed into app.bridge: request and state updates
// handed to listeners, the camera worker's thread and executor, frame events and their consumer,
// releasable resources, capture errors, captured images and the serial executor over a delegate.
package app.bridge

import android.os.HandlerThread
import app.pipeline.PresenceTracker
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService

class RequestUpdate(val request: Any?)

class StateUpdate(val state: Any?)

class CameraWorker(val presenceTracker: PresenceTracker, val executor: Executor, var handlerThread: HandlerThread?)

class FrameEvent(val frame: Any?)

fun interface FrameConsumer {
    fun accept(event: FrameEvent?)
}

fun interface ReleasableResource {
    fun release()
}

class CaptureException(message: String?, cause: Throwable?) : Exception(message, cause)

fun interface ImageHandle : AutoCloseable {
    override fun close()
}

class SerialExecutor(val delegate: ExecutorService) : Executor {
    val lock = Any()

    override fun execute(command: Runnable) {
        synchronized(lock) { delegate.execute(command) }
    }
}
