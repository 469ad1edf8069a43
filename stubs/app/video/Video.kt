// Stand-ins for CameraX's video pieces (renamed): the recorder's video setup retried after the
// pending release, the recording and encoder sessions, and the audio-source relay.
package app.video

import app.audio.AudioInput
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.Executor

class VideoSetupTask(val request: Any?, val config: Any?, val recorder: Recorder) {
    @Volatile
    var stopped = false
    var retryCount = 0
}

class Recorder(val executor: Executor) {
    var release: ListenableFuture<*> = Futures.immediateFuture(null)

    fun pendingRelease(): ListenableFuture<*> = release
}

class RecordingSession {
    var finished = false
        private set

    fun finish() {
        finished = true
    }
}

class VideoEncoderSession(val releaseCompleter: Any?)

class AudioSourceRelay(val audioInput: AudioInput)
