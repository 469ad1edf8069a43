// Stand-in for a renamed camera library class (H.d1_2): a stream configuration; e is the default
// use case.
package H;

public class d1_2 extends X0_2 {
    public static final X0_2 e = new X0_2();
}
