// Stand-in for Guava's ImmutableList (renamed collect.ItemList): a read-only list that hands on to
// the real Guava ImmutableList.
package collect

import com.google.common.collect.ImmutableList

class ItemList internal constructor(private val items: ImmutableList<Any>) : List<Any> by items
