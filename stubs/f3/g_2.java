// Stand-in for a renamed camera library class (f3.g_2): i makes a stream configuration of a
// format, a size and a use case.
package f3;

import H.X0_2;
import H.Z0_2;
import H.d1_2;
import H.b1_2;

public final class g_2 {
    private g_2() {
    }

    public static d1_2 i(b1_2 format, Z0_2 size, X0_2 useCase) {
        return new d1_2(format, size, useCase);
    }
}
