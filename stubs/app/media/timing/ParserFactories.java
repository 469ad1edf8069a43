// Stand-in for media3's subtitle parser factory (renamed app.media.timing.ParserFactories) and its
// default instance.
package app.media.timing;

public class ParserFactories {
    public static final ParserFactories DEFAULT = new ParserFactories();
}
