// Stand-in for a renamed library class (B.o_2): a text message a client sends.
package B;

public class o_2 {
    public final String text;

    public o_2(String text) {
        this.text = text;
    }
}
