// Stand-in for a renamed library class (R5.s_2): a client that sends messages; b0 sends one and
// keeps what was sent.
package R5;

import B.o_2;

import java.util.ArrayList;
import java.util.List;

public class s_2 {
    public final List<o_2> sent = new ArrayList<>();

    public void b0(o_2 message) {
        sent.add(message);
    }
}
