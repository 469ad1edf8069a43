// Stand-in: media3 transformer's EditedMediaItem (renamed d2.y_2), built from d2.x_2; the
// transcode stand-in reads its media item (a).
package d2;

public final class y_2 {
    public final M0.I_2 a;

    public y_2(x_2 builder) {
        this.a = builder.a;
    }
}
