// Stand-in: media3's MediaItem clipping configuration (renamed M0.C_2), built from M0.A_2.
package M0;

public final class C_2 {
    public C_2(A_2 builder) {
    }
}
