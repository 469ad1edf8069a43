// Stand-in: Guava's Preconditions under the renamed name the app uses (u3.I_2); hands on to the
// real Guava. h = checkArgument, r = checkState, each with a message template and one argument.
package u3;

import com.google.common.base.Preconditions;

public final class I_2 {
    private I_2() {
    }

    public static void h(boolean expression, String template, Object arg) {
        Preconditions.checkArgument(expression, template, arg);
    }

    public static void r(boolean expression, String template, Object arg) {
        Preconditions.checkState(expression, template, arg);
    }
}
