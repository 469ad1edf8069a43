// Stand-in for a merged CameraX lambda (renamed app.work.IndexedRunnable): index 3 releases an
// audio source on its executor and completes the release completer.
package app.work

import app.audio.AudioInput
import app.audio.AudioInputState
import futures.FutureCompleter

class IndexedRunnable(val index: Int, val first: Any?, val second: Any?) : Runnable {
    override fun run() {
        if (index == 3) {
            (first as AudioInput).setState(AudioInputState.RELEASED)
            (second as FutureCompleter).set(null)
        }
    }
}
