// Stand-in: Guava's UnmodifiableIterator under its renamed name (u3.n_2); hands on to the real
// Guava class, whose remove refuses. The int is the renamed code's kind; this stand-in has one.
package u3;

import com.google.common.collect.UnmodifiableIterator;

public abstract class n_2 extends UnmodifiableIterator {
    protected n_2(int kind) {
    }
}
