package app.visual.model;

import entries.ArrayEnumEntryList;
import entries.EnumEntryList;

public enum Visibility {
    PUBLIC,
    PROTECTED,
    INTERNAL,
    PRIVATE;

    /**
     * Entry list built once from values(), in declaration order PUBLIC to PRIVATE.
     */
    private static final EnumEntryList $ENTRIES = new ArrayEnumEntryList(values());

}
