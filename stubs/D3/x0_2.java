// Stand-in: Guava's regular immutable list under the renamed name the app uses (D3.x0_2); hands
// on to the real Guava. `e` is the empty list.
package D3;

import com.google.common.collect.ImmutableList;

public final class x0_2 {
    public static final ImmutableList<Object> e = ImmutableList.of();

    private x0_2() {
    }
}
