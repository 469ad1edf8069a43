// Stand-in for Guava ImmutableList's static helpers (renamed collection.ListSorting): the iterator
// over the empty list and sortedCopyOf, both handing on to the real Guava.
package collection;

import com.google.common.collect.ImmutableList;

import java.util.Comparator;
import java.util.List;

public final class ListSorting {
    public static final ListSnapshot DEFAULT_SNAPSHOT = new ListSnapshot(ImmutableList.of().listIterator());

    private ListSorting() {
    }

    public static FrozenList sortedCopyOf(Comparator<Object> comparator, List<?> list) {
        return new FrozenList(ImmutableList.sortedCopyOf(comparator, list));
    }
}
