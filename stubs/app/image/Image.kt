// Stand-ins for ML Kit's image test pieces (renamed): a sink that takes a bitmap, and a task that
// is started.
package app.image

import android.graphics.Bitmap

fun interface ImageSink {
    fun accept(bitmap: Bitmap)
}

fun interface ImageTask {
    fun start()
}
