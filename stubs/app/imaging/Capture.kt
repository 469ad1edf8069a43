// Stand-ins for CameraX's image-capture processing pieces (renamed app.imaging): a pending capture
// and its tracker, the save request, the runnable that hands a result to the callback dispatcher,
// and the queue of active trackers.
package app.imaging

import app.bridge.CaptureException
import java.util.concurrent.Executor
import java.util.concurrent.Future

class PendingCapture(val requestId: Int, val tracker: CaptureTracker)

class CaptureTracker(val dispatcher: CallbackDispatcher, val captureFuture: Future<*>) {
    @Volatile
    var aborted = false
    var complete = false
        private set

    fun markComplete() {
        complete = true
    }
}

class SaveRequest(val file: Any?, val target: Any?) {
    var failure: CaptureException? = null
        private set

    fun onFailure(exception: CaptureException?) {
        failure = exception
    }
}

class CallbackRunnable(val dispatcher: CallbackDispatcher, val value: Any?, val kind: Int) : Runnable {
    override fun run() {
        synchronized(dispatcher.delivered) { dispatcher.delivered.add(kind to value) }
    }
}

class RequestQueue {
    val activeTrackers = ArrayList<CaptureTracker?>()
}
