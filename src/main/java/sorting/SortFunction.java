/*
 * Comparators picked by kind: 8 and 9 order the AI request cache's ranked items.
 */
package sorting;

import com.netease.nimlib.ai.RequestCache;
import com.netease.nimlib.ai.cache.RankedItem;

import java.util.Comparator;

/**
 * The kind is fixed at construction, so one instance always applies the same ordering.
 */
public class SortFunction implements Comparator<Object> {

    private final int kind;

    public SortFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object first, Object second) {
        // Kinds 8 and 9 cast both arguments to RankedItem, so other objects throw
        // ClassCastException; any other kind throws on the first compare, not at construction.
        switch (kind) {
            case 8:
                return RequestCache.compareRanks((RankedItem) first, (RankedItem) second);
            case 9:
                return RequestCache.compareRanksForSet((RankedItem) first, (RankedItem) second);
            default:
                throw new IllegalStateException("no comparator of kind " + kind);
        }
    }
}
