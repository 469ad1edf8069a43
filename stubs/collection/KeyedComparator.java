// Stand-in for Guava's ByFunctionOrdering (renamed collection.KeyedComparator): orders items by the
// key a function gives, through the real Guava Ordering.onResultOf.
package collection;

import app.function.Mapper;

import com.google.common.collect.Ordering;

import java.util.Comparator;

public final class KeyedComparator implements Comparator<Object> {
    private final Comparator<Object> order;

    public KeyedComparator(Mapper key, Ordering<Object> ordering) {
        this.order = ordering.onResultOf(key::apply);
    }

    @Override
    public int compare(Object a, Object b) {
        return order.compare(a, b);
    }
}
