// Stand-in for the Kotlin collection helpers a library compiled in (renamed app.collections):
// single() and joinToString with its default-argument mask (a null argument takes the default).
package app.collections

object CollectionUtil {
    @JvmStatic
    fun singleItem(items: List<*>): Any? = items.single()

    @JvmStatic
    fun join(
        items: Iterable<*>,
        separator: CharSequence,
        prefix: CharSequence?,
        postfix: CharSequence?,
        transform: ((Any?) -> CharSequence)?,
        mask: Int,
    ): String = items.joinToString(separator, prefix ?: "", postfix ?: "", transform = transform)
}
