// Stand-in for Guava's ImmutableList (renamed collection.FrozenList): a read-only list that hands
// on to the real Guava ImmutableList.
package collection;

import com.google.common.collect.ForwardingList;
import com.google.common.collect.ImmutableList;

import java.util.List;

public final class FrozenList extends ForwardingList<Object> {
    public static final FrozenList EMPTY = new FrozenList(ImmutableList.of());

    private final ImmutableList<Object> items;

    FrozenList(ImmutableList<Object> items) {
        this.items = items;
    }

    @Override
    protected List<Object> delegate() {
        return items;
    }
}
