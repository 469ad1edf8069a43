// Stand-in: a renamed ML Kit firelog encoder; its model stand-in holds no fields, so it writes none.
package app.encoding;

public final class w1 implements a4.d_2 {
    public static final w1 a = new w1();

    @Override
    public void encode(Object input, Object output) {
    }
}
