// Stand-in for a media3 stream extractor (renamed app.media.stream.StreamExtractor) made with a
// subtitle parser factory and extractor flags.
package app.media.stream;

import app.media.extractor.Extractor;
import app.media.timing.ParserFactories;

public final class StreamExtractor implements Extractor {
    public final ParserFactories parserFactory;
    public final int flags;

    public StreamExtractor(ParserFactories parserFactory, int flags) {
        this.parserFactory = parserFactory;
        this.flags = flags;
    }
}
