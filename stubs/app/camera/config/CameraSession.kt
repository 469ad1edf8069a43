// Stand-in for camera-pipe's camera session (renamed app.camera.config.CameraSession): closed under
// its lock; its state holds the opened device.
package app.camera.config

import java.util.concurrent.atomic.AtomicReference

class CameraSession {
    val lock = Any()
    var closed = false
    val state = State()

    class State {
        val deviceRef = AtomicReference<Any?>()
    }
}
