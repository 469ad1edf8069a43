// Stand-in for a renamed camera library class (H.b1_2): a stream format.
package H;

public class b1_2 {
}
