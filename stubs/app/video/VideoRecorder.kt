// Stand-ins for CameraX's recorder pieces (renamed app.video): the recorder keeping the last output
// state it was told, and the stream-update callback with its shared cancel flag, completer and
// session config.
package app.video

import app.bridge.OutputState
import app.camera.SessionConfigHolder
import futures.FutureCompleter
import java.util.concurrent.atomic.AtomicBoolean

class VideoRecorder {
    var outputState: OutputState? = null
}

class StreamUpdateCallback(val cancelled: AtomicBoolean, val completer: FutureCompleter, val config: SessionConfigHolder)
