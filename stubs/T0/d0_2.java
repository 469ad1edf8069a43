// Stand-in: media3 effect's Presentation (renamed T0.d0_2), the video effect that sizes frames;
// g(width, height) makes one for an output size.
package T0;

public final class d0_2 {
    public final int width;
    public final int height;

    private d0_2(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static d0_2 g(int width, int height) {
        return new d0_2(width, height);
    }
}
