// Stand-in: media3's MediaItem request metadata (renamed M0.G_2); `a` is the empty one.
package M0;

public final class G_2 {
    public static final G_2 a = new G_2();

    private G_2() {
    }
}
