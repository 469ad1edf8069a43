// Stand-in for a media3 text span without parameters (renamed app.media.format.UnderlineSpan).
package app.media.format;

public final class UnderlineSpan {
}
