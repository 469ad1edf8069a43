// Stand-in for Guava's list iterator over an ImmutableList (renamed collection.ListSnapshot).
package collection;

import java.util.ListIterator;

public final class ListSnapshot {
    final ListIterator<Object> iterator;

    ListSnapshot(ListIterator<Object> iterator) {
        this.iterator = iterator;
    }
}
