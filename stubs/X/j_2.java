// Stand-in for a renamed library class (X.j_2): b is the shared value it hands back for a void
// input; only its identity matters.
package X;

public final class j_2 {
    public static final j_2 b = new j_2();

    private j_2() {
    }
}
