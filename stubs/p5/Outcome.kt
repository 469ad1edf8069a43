// Stand-ins for CameraX's guarded-call outcome (renamed p5.D0_2: d tells it failed, c is the
// failure) and the reporter of such failures (p5.v0_2.a logs where the call failed).
package p5

class D0_2(@JvmField val d: Boolean, @JvmField val c: Throwable?)

class v0_2 {
    companion object {
        @JvmStatic
        fun a(where: String, failure: Throwable) = android.util.Log.e("CameraX", "$where failed", failure)
    }
}
