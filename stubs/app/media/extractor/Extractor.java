// Stand-in for media3's Extractor (renamed app.media.extractor.Extractor). No member of it is
// called here.
package app.media.extractor;

public interface Extractor {
}
