/*
 * Maps an index fixed at construction to one of twenty callbacks, so one class can serve as many
 * different (Any?) -> Any? functions. invoke casts its argument to the type its branch expects,
 * then forwards it to another call, reads a field, formats it, or returns a constant such as true,
 * null or Unit. Branches 9 to 13 share one pattern and differ only in the tag string passed along
 * with the throwable. An argument of the wrong type ends in a ClassCastException from the cast.
 */
package app.context

import android.util.Log
import app.ns.MainActivity
import B.d1_2
import com.netease.nimflutter.initialize.a
import com.netease.nimflutter.services.`FLTEventSubscribeService$querySubscribeEvent$1`
import com.netease.nimflutter.services.`FLTEventSubscribeService$registerEventSubscribe$1`
import io.flutter.plugin.common.MethodChannel
import kotlin.coroutines.CoroutineContext
import N0.i_2
import p5.D0_2
import p5.v0_2
import R5.w_2
import app.camera.config.I_2
import app.camera.config.m0_2
import X.j_2

class FunctionRouter(@JvmField val index: Int) : (Any?) -> Any? {

    /**
     * The receiver is dropped; only index is stored, so routing is the same as with the primary
     * constructor.
     */
    constructor(receiver: v0_2, index: Int) : this(index)

    override fun invoke(param: Any?): Any? {
        return when (index) {
            5 -> a(param as String)
            6 -> `FLTEventSubscribeService$querySubscribeEvent$1`.a(param as List<*>)
            7 -> `FLTEventSubscribeService$registerEventSubscribe$1`.a(param as List<*>)
            0 -> {
                val resultHolder = param as d1_2
                return resultHolder.i
            }
            1 -> return MainActivity.ignoreResult(param as MethodChannel.Result)
            2 -> return MainActivity.replyNullResult(param as MethodChannel.Result)
            3 -> {
                val ctxKey = param as CoroutineContext.Element
                // Returns the element only when it is a w_2; any other element gives null.
                if (ctxKey is w_2) ctxKey else null
            }
            9 -> {
                val analysisResult = param as D0_2
                // When d is true, c must be non-null, or the !! throws NullPointerException; when
                // d is false the branch just returns null.
                if (analysisResult.d) {
                    val throwable = analysisResult.c!!
                    v0_2.a("Analyzer.analyze", throwable)
                }
                null
            }
            10 -> {
                val abResult = param as D0_2
                if (abResult.d) {
                    val throwable = abResult.c!!
                    v0_2.a("DeviceOrientationManager.onDeviceOrientationChanged", throwable)
                }
                null
            }
            11 -> {
                val abResult = param as D0_2
                if (abResult.d) {
                    val throwable = abResult.c!!
                    v0_2.a("Observer.onChanged", throwable)
                }
                null
            }
            12 -> {
                val abResult = param as D0_2
                if (abResult.d) {
                    val throwable = abResult.c!!
                    v0_2.a("SystemServicesManager.onCameraError", throwable)
                }
                null
            }
            13 -> {
                val abResult = param as D0_2
                if (abResult.d) {
                    val throwable = abResult.c!!
                    v0_2.a("VideoRecordEventListener.onEvent", throwable)
                }
                null
            }
            15 -> {
                val cause = param as Throwable?
                if (i_2.f("CXCP")) {
                    Log.d("CXCP", "setTorchIfRequired: torch control completed")
                }
                Unit
            }
            16 -> {
                val cause = param as Throwable?
                if (i_2.f("CXCP")) {
                    Log.d("CXCP", "setExternalFlashAeModeAsync: state3AControl.updateSignal completed")
                }
                Unit
            }
            18 -> {
                param as Unit
                true
            }
            8 -> {
                // This cast also accepts null, unlike the m0_2 cast in branch 17.
                param as m0_2?
                null
            }
            17 -> {
                param as m0_2
                Unit
            }
            14 -> {
                param as I_2
                true
            }
            19 -> {
                // Arrays are joined with the default ", " separator, and each element is formatted
                // by another index-19 router, so nested arrays nest brackets: arrayOf(1,
                // arrayOf(2, 3)) gives "[1, [2, 3]]".
                if (param is Array<*>) {
                    @Suppress("UNCHECKED_CAST")
                    param.joinToString(
                        prefix = "[",
                        postfix = "]",
                        transform = FunctionRouter(19) as (Any?) -> CharSequence
                    )
                } else {
                    // Kotlin's Any?.toString() turns a null argument into "null".
                    param.toString()
                }
            }
            4 -> {
                param as Void?
                j_2.b
            }
            else -> {
                // Every index not listed, including negative ones, lands here and needs a List
                // argument.
                param as List<*>
                Unit
            }
        }
    }
}
