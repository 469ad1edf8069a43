// Stand-in for Guava's Iterables.transform (renamed collect.IterableOps): each item through the
// mapper, in order.
package collect

import functional.Mapper

object IterableOps {
    @JvmStatic
    fun map(items: Iterable<*>, mapper: Mapper): Iterable<Any?> = items.map { mapper.apply(it) }
}
