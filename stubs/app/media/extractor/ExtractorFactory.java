// Stand-in for media3's ExtractorsFactory (renamed app.media.extractor.ExtractorFactory).
package app.media.extractor;

public interface ExtractorFactory {
    Extractor[] createExtractors();
}
