/*
 * With kind 0, delegates to MainActivity.replyMapResult; otherwise checks that each filter's
 * allowed list contains the metadata's c(key) value.
 */
package app.bridge2

import android.hardware.camera2.CaptureResult
import app.ns.MainActivity
import io.flutter.plugin.common.MethodChannel

class MetadataMatcher(
    val filters: Map<CaptureResult.Key<*>, List<*>>,
    val kind: Int
) : (Any?) -> Any? {
    override fun invoke(metadata: Any?): Any? {
        if (kind == 0) return MainActivity.replyMapResult(filters, metadata as MethodChannel.Result)
        val value = metadata as v.r_2
        return filters.all { (key, values) -> values.contains(value.c(key)) }
    }
}
