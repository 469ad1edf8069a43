// Stand-in: media3's MediaItem live configuration (renamed M0.E_2), built from M0.D_2.
package M0;

public final class E_2 {
    public E_2(D_2 builder) {
    }
}
