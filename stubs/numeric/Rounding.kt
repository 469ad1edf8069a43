// Stand-in: the Kotlin standard library's roundToInt under the renamed name the app uses
// (numeric.Rounding); hands on to kotlin.math.
package numeric

import kotlin.math.roundToInt

object Rounding {
    fun round(value: Double): Int = value.roundToInt()
}
