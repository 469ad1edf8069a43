/*
 * Four visibility levels in declaration order. $ENTRIES wraps values() as Kotlin EnumEntries in
 * that same order.
 */
package app.visual.model;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum Visibility {
    PUBLIC,
    PROTECTED,
    INTERNAL,
    PRIVATE;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

}
