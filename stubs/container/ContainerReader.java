// Stand-in for media3's Extractor (renamed container.ContainerReader): the calls ImageExtractor
// forwards to its delegate.
package container;

import java.io.EOFException;
import java.io.IOException;

public interface ContainerReader {
    /** read's answer once the input is used up. */
    int RESULT_END_OF_INPUT = -1;

    boolean sniff(InputSource input) throws EOFException;

    void init(OutputSink output);

    int read(InputSource input, SeekPosition seekPosition) throws IOException;

    void seek(long position, long timeUs);

    void release();
}
