// Stand-in for Pigeon's wrapResult (renamed lists.ListWrapper): the one-element reply list.
package lists

object ListWrapper {
    @JvmStatic
    fun wrap(value: Any?): List<Any?> = listOf(value)
}
