// Stand-in for Kotlin's EnumEntries (renamed entries.EnumEntryList): the constants of an enum as
// a list.
package entries;

import java.util.List;

public interface EnumEntryList<E extends Enum<E>> extends List<E> {
}
