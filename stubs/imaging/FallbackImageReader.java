// Stand-in for media3's JPEG motion-photo extractor (renamed imaging.FallbackImageReader): knows a
// JPEG by its start-of-image marker; holds no motion-photo parser, so it hands on no sample.
package imaging;

import container.ContainerReader;
import container.InputSource;
import container.OutputSink;
import container.SeekPosition;

import java.io.EOFException;

public final class FallbackImageReader implements ContainerReader {
    @Override
    public boolean sniff(InputSource input) throws EOFException {
        byte[] head = new byte[2];
        input.peekFully(head, 0, 2);
        return (head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xD8;
    }

    @Override
    public void init(OutputSink output) {
    }

    @Override
    public int read(InputSource input, SeekPosition seekPosition) {
        return RESULT_END_OF_INPUT;
    }

    @Override
    public void seek(long position, long timeUs) {
    }

    @Override
    public void release() {
    }
}
