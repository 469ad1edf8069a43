// Stand-in for a media3 text span with a style, a color and a position (renamed
// app.media.format.BackgroundSpan), and the keys its fields are stored under in a Bundle.
package app.media.format;

public final class BackgroundSpan {
    public static final String KEY_STYLE = Integer.toString(0, 36);
    public static final String KEY_COLOR = Integer.toString(1, 36);
    public static final String KEY_POSITION = Integer.toString(2, 36);

    public final int style;
    public final int color;
    public final int position;

    public BackgroundSpan(int style, int color, int position) {
        this.style = style;
        this.color = color;
        this.position = position;
    }
}
