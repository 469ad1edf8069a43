// Stand-in: a renamed ML Kit firelog encoder; its model stand-in holds no fields, so it writes none.
package app.encoding;

public final class n2_2 implements a4.d_2 {
    public static final n2_2 a = new n2_2();

    @Override
    public void encode(Object input, Object output) {
    }
}
