// Stand-in for Guava's ImmutableList.Builder (renamed): collects the items added.
package collect

class FrozenListBuilder {
    private val items = ArrayList<Any?>()

    fun add(item: Any?): FrozenListBuilder {
        items.add(item)
        return this
    }
}
