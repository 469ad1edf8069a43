// Stand-in: media3's MediaMetadata (renamed M0.L_2); `B_3` is the empty one.
package M0;

public final class L_2 {
    public static final L_2 B_3 = new L_2();

    private L_2() {
    }
}
