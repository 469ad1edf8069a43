// Stand-in: media3's MediaItem live-configuration builder (renamed M0.D_2). Files are not live,
// so it holds nothing.
package M0;

public final class D_2 {
    public D_2() {
    }
}
