// Stand-in for CameraX's Logger as camera-pipe names it (renamed app.debug.DebugFlags): logs
// through android.util.Log, and keeps the audio manager it was handed.
package app.debug

import android.media.AudioManager
import android.util.Log

object DebugFlags {
    @JvmStatic
    var audioManager: AudioManager? = null

    @JvmStatic
    fun debug(tag: String, message: String) {
        Log.d(tag, message)
    }

    @JvmStatic
    fun warn(tag: String, message: String, error: Throwable?) {
        Log.w(tag, message, error)
    }

    @JvmStatic
    fun error(tag: String, message: String) {
        Log.e(tag, message)
    }
}
