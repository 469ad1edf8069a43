// Stand-in for media3's ExtractorInput (renamed container.InputSource): the bytes a reader peeks at
// and reads.
package container;

import java.io.EOFException;
import java.io.IOException;

public interface InputSource {
    /** Fills target[offset, offset+length) from the peek position without consuming the bytes. */
    void peekFully(byte[] target, int offset, int length) throws EOFException;

    /** Reads up to length bytes; -1 at the end of the input. */
    int read(byte[] target, int offset, int length) throws IOException;
}
