// Stand-in: a renamed ML Kit firelog encoder; its model stand-in holds no fields, so it writes none.
package app.encoding;

public final class S_2 implements a4.d_2 {
    public static final S_2 a = new S_2();

    @Override
    public void encode(Object input, Object output) {
    }
}
