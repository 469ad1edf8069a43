// Stand-in for a renamed camera library class (H.X0_2): the use case a stream configuration is
// made for.
package H;

public class X0_2 {
}
