// Stand-in for Guava's natural Ordering (renamed collection.NaturalOrder): the real Guava one.
package collection;

import com.google.common.collect.Ordering;

public final class NaturalOrder {
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static final Ordering<Object> INSTANCE = (Ordering) Ordering.natural();

    private NaturalOrder() {
    }
}
