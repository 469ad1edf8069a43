// Stand-in: a renamed ML Kit firelog encoder; its model stand-in holds no fields, so it writes none.
package app.encoding;

public final class L0 implements a4.d_2 {
    public static final L0 a = new L0();

    @Override
    public void encode(Object input, Object output) {
    }
}
