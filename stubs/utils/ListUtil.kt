// Stand-in for Kotlin's listOf (renamed utils.ListUtil): the values in order.
package utils

object ListUtil {
    @JvmStatic
    fun of(vararg values: Any?): List<Any?> = values.toList()
}
