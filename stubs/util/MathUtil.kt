// Stand-in for androidx.core's MathUtils (renamed; androidx.core is not served here).
package util

object MathUtil {
    @JvmStatic
    fun clamp(value: Int, min: Int, max: Int): Int = if (value < min) min else if (value > max) max else value
}
