/*
 * Inflates the zlib-compressed rest of a received packet in one pass. It takes every remaining
 * byte of the PacketBuffer, inflates it in 4 KB chunks until the stream ends, and returns the
 * whole result as a new buffer. A stream that is truncated or malformed becomes UnpackException.
 */
package com.netease.nimlib.push.packet.pack;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Inflates (zlib) the body of a packet whose header says it is compressed.
 */
public final class PacketDecompressor {

    private PacketDecompressor() {
    }

    /**
     * The rest of buffer, inflated.
     */
    public static ByteBuffer decompress(PacketBuffer buffer) {
        Inflater inflater = new Inflater();
        try {
            inflater.setInput(buffer.getBytes(buffer.remaining()));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            while (!inflater.finished()) {
                int n = inflater.inflate(chunk);
                // Without this check, a stream cut short would loop forever, because inflate keeps
                // returning 0 while it waits for input that never comes.
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    throw new UnpackException("compressed body ends early");
                }
                out.write(chunk, 0, n);
            }
            return ByteBuffer.wrap(out.toByteArray());
        } catch (DataFormatException e) {
            throw new UnpackException("bad compressed body");
        } finally {
            inflater.end();
        }
    }
}
