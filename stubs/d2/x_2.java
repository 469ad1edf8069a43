// Stand-in: media3 transformer's EditedMediaItem builder (renamed d2.x_2): the media item (a), its
// duration in microseconds (d), its effects (f), and an int (e) and speed provider (g) that the
// transcode stand-in does not use.
package d2;

public final class x_2 {
    public M0.I_2 a;
    public long d;
    public int e;
    public E_2 f;
    public N0.x_2 g;

    public x_2() {
    }
}
