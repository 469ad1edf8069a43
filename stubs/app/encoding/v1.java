// Stand-in: a renamed ML Kit firelog encoder; its model stand-in holds no fields, so it writes none.
package app.encoding;

public final class v1 implements a4.d_2 {
    public static final v1 a = new v1();

    @Override
    public void encode(Object input, Object output) {
    }
}
