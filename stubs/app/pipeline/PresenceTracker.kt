// Stand-ins for camera-pipe's camera presence source (renamed app.pipeline): its stopped flag, frame
// buffer, id collection and lazy camera session; and the callback told the audio service is ready.
package app.pipeline

import app.frames.FrameBuffer
import app.presence.CameraIdCollector
import java.util.concurrent.atomic.AtomicBoolean

class PresenceTracker(val frameBuffer: FrameBuffer, val idCollector: CameraIdCollector, val session: Lazy<Any?>) {
    val stopped = AtomicBoolean()
}

fun interface AudioReadyCallback {
    fun onReady()
}
