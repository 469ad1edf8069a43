// Stand-in for a renamed camera library class (H.d1_2): a stream configuration (format, size, use
// case); e is the default use case.
package H;

public class d1_2 extends X0_2 {
    public static final X0_2 e = new X0_2();

    public final b1_2 format;
    public final Z0_2 size;
    public final X0_2 useCase;

    public d1_2(b1_2 format, Z0_2 size, X0_2 useCase) {
        this.format = format;
        this.size = size;
        this.useCase = useCase;
    }
}
