// Stand-in: media3's default speed provider for an edited media item (renamed N0.x_2); `a` plays
// at normal speed, which is all the transcode stand-in does.
package N0;

public final class x_2 {
    public static final x_2 a = new x_2();

    private x_2() {
    }
}
