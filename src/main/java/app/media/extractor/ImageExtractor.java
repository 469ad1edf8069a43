/*
 * Adapts single-image formats to ContainerReader by forwarding seek, read, init, sniff and release
 * to a delegate chosen at construction. The first constructor picks a BMP or PNG SingleImageReader
 * by mode. The second picks a JPEG SingleImageReader or a FallbackImageReader from a flag bit. The
 * type field records the choice and decides whether calls cast the delegate and whether release is
 * forwarded.
 */
package app.media.extractor;

import container.ContainerReader;
import container.InputSource;
import container.OutputSink;
import container.SeekPosition;
import container.SingleImageReader;

import imaging.FallbackImageReader;

import java.io.EOFException;
import java.io.IOException;

public final class ImageExtractor implements ContainerReader {
    /**
     * Equals the mode for the first constructor and 2 for the second. Types 0 and 1 always hold a
     * SingleImageReader, which is what makes the casts below valid.
     */
    public final int type;
    public final ContainerReader delegate;

    // Mode 1 reads BMP, any other mode reads PNG.
    public ImageExtractor(int mode, byte flag) {
        // Type keeps the raw mode. A PNG reader built with mode 0 therefore takes the cast
        // branches, while one built with mode 2 or higher takes the default branches.
        this.type = mode;
        switch (mode) {
            case 1:
                this.delegate = new SingleImageReader(16973, 2, "image/bmp");
                return;
            default:
                this.delegate = new SingleImageReader(35152, 2, "image/png");
                return;
        }
    }

    public ImageExtractor(int flags){
        this.type = 2;
        // Only bit 0 of flags matters: flags 1 or 3 give the JPEG reader, and 0 or 2 give the
        // fallback reader.
        if ((flags & 1) != 0) {
            this.delegate = new SingleImageReader(65496,2,"image/jpeg");
        } else {
            this.delegate = new FallbackImageReader();
        }
    }


    private void releaseBuffers() {
    }

    private void resetState() {
    }

    @Override
    public void seek(long position, long timeUs) {
        // Cases 0 and 1 call through the SingleImageReader type and the default calls through the
        // interface; the same delegate is reached either way.
        switch (this.type) {
            case 0:
                ((SingleImageReader)this.delegate).seek(position,timeUs);
                return;
            case 1:
                ((SingleImageReader)this.delegate).seek(position,timeUs);
                return;
            default:
                this.delegate.seek(position,timeUs);
        }
    }

    @Override
    public int read(InputSource input, SeekPosition seekPosition) throws IOException {
        switch (this.type) {
            case 0:
                return ((SingleImageReader)this.delegate).read(input,seekPosition);
            case 1:
                return ((SingleImageReader)this.delegate).read(input,seekPosition);
            default:
                return this.delegate.read(input,seekPosition);
        }
    }

    @Override
    public void init(OutputSink output) {
        switch (this.type) {
            case 0:
                ((SingleImageReader)this.delegate).init(output);
                return;
            case 1:
                ((SingleImageReader)this.delegate).init(output);
                return;
            default:
                this.delegate.init(output);
        }
    }

    @Override
    public boolean sniff(InputSource input) throws EOFException {
        switch (this.type) {
            case 0:
                return ((SingleImageReader)this.delegate).sniff(input);
            case 1:
                return ((SingleImageReader)this.delegate).sniff(input);
            default:
                return this.delegate.sniff(input);
        }
    }

    @Override
    public void release() {
        // Types 0 and 1 return without releasing the delegate, so a BMP or PNG reader built with
        // mode 0 or 1 is not released by this method. Only other types forward release.
        switch (this.type) {
            case 0:
                break;
            case 1:
                break;
            default:
                this.delegate.release();
        }
    }

}
