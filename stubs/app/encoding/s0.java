// Stand-in: a renamed ML Kit firelog encoder; its model stand-in holds no fields, so it writes none.
package app.encoding;

public final class s0 implements a4.d_2 {
    public static final s0 a = new s0();

    @Override
    public void encode(Object input, Object output) {
    }
}
