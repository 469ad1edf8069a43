// Stand-in for CameraX's Logger (renamed): logs through android.util.Log.
package log

import android.util.Log

object CameraLog {
    @JvmStatic
    fun debug(tag: String, message: String) {
        // Always logs, unlike CameraX's Logger, which first checks its minimum log level.
        Log.d(tag, message)
    }

    @JvmStatic
    fun warn(tag: String, message: String) {
        Log.w(tag, message)
    }

    @JvmStatic
    fun error(tag: String, message: String, error: Throwable?) {
        Log.e(tag, message, error)
    }
}
