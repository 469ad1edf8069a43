// Stand-in for camera-pipe's capture metadata (renamed v.r_2): the values of one capture result by
// key.
package v

import android.hardware.camera2.CaptureResult

class r_2(private val values: Map<CaptureResult.Key<*>, Any?>) {
    fun c(key: CaptureResult.Key<*>): Any? = values[key]
}
