// Stand-in for Kotlin's EnumEntriesList (renamed entries.ArrayEnumEntryList): an enum's values()
// array read as a list.
package entries;

import java.util.AbstractList;

public final class ArrayEnumEntryList<E extends Enum<E>> extends AbstractList<E> implements EnumEntryList<E> {
    private final E[] entries;

    public ArrayEnumEntryList(E[] entries) {
        this.entries = entries;
    }

    @Override
    public E get(int index) {
        return entries[index];
    }

    @Override
    public int size() {
        return entries.length;
    }
}
