// Stand-in for a renamed camera library class (H.Z0_2): a stream size.
package H;

public class Z0_2 {
}
