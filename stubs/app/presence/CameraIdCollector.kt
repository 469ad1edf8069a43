// Stand-in for camera-pipe's camera id flow collection (renamed): whether it collects, and its job.
package app.presence

import app.tasks.TaskHandle
import java.util.concurrent.atomic.AtomicBoolean

class CameraIdCollector {
    val collecting = AtomicBoolean()
    var job: TaskHandle? = null
}
