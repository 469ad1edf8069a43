// Stand-in for Guava's ImmutableList.Builder (renamed collect.ItemListBuilder): collects the items
// added and builds a read-only list of them.
package collect

import com.google.common.collect.ImmutableList

class ItemListBuilder {
    private val items = ArrayList<Any>()

    fun addAll(added: Iterable<Any>): ItemListBuilder {
        items.addAll(added)
        return this
    }

    fun build(): ItemList = ItemList(ImmutableList.copyOf(items))
}
