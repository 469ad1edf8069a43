// Stand-in: Guava's ImmutableList under the renamed name the app uses (D3.V_2); hands on to the
// real Guava. `b` is the empty list.
package D3;

import com.google.common.collect.ImmutableList;

public final class V_2 {
    public static final ImmutableList<Object> b = ImmutableList.of();

    private V_2() {
    }
}
