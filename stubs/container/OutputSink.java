// Stand-in for media3's ExtractorOutput with its one track (renamed container.OutputSink): takes
// each whole sample a reader found, with its MIME type.
package container;

public interface OutputSink {
    void sample(String mimeType, byte[] data);
}
