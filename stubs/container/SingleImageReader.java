// Stand-in for media3's SingleSampleExtractor (renamed container.SingleImageReader): recognises a
// file by the big-endian signature at its start and hands the whole file on as one sample.
package container;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;

public final class SingleImageReader implements ContainerReader {
    private final int signature;
    private final int signatureLength;
    private final String mimeType;
    private OutputSink output;
    private ByteArrayOutputStream sample = new ByteArrayOutputStream();

    public SingleImageReader(int signature, int signatureLength, String mimeType) {
        this.signature = signature;
        this.signatureLength = signatureLength;
        this.mimeType = mimeType;
    }

    @Override
    public boolean sniff(InputSource input) throws EOFException {
        byte[] head = new byte[signatureLength];
        input.peekFully(head, 0, signatureLength);
        int value = 0;
        for (byte b : head) {
            value = (value << 8) | (b & 0xFF);
        }
        return value == signature;
    }

    @Override
    public void init(OutputSink output) {
        this.output = output;
    }

    @Override
    public int read(InputSource input, SeekPosition seekPosition) throws IOException {
        // Unlike media3, whose extractor reads one chunk per call and returns RESULT_CONTINUE
        // until the input ends, this stub drains the whole input in one call and returns end of
        // input.
        byte[] buffer = new byte[4096];
        int n;
        while ((n = input.read(buffer, 0, buffer.length)) != -1) {
            sample.write(buffer, 0, n);
        }
        output.sample(mimeType, sample.toByteArray());
        return RESULT_END_OF_INPUT;
    }

    @Override
    public void seek(long position, long timeUs) {
        sample = new ByteArrayOutputStream();
    }

    @Override
    public void release() {
    }
}
