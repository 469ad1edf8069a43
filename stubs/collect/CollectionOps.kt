// Stand-in for Guava's ImmutableList statics (renamed collect.CollectionOps): wrap gives the list of
// the one value, collect an unmodifiable copy of the items.
package collect

import java.util.Collections

object CollectionOps {
    @JvmStatic
    fun wrap(value: Any?): List<Any?> = Collections.singletonList(value)

    @JvmStatic
    fun collect(items: Iterable<*>): List<Any?> = Collections.unmodifiableList(items.toList())
}
