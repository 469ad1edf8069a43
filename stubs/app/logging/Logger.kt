// Stand-in for CameraX's Logger (renamed app.logging.Logger): logs through android.util.Log.
package app.logging

import android.util.Log

object Logger {
    @JvmStatic
    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }

    @JvmStatic
    fun w(tag: String, message: String) {
        Log.w(tag, message)
    }
}
