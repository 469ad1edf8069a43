package com.netease.nimlib.log.mapped;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;

/**
 * Buffers log lines in a memory-mapped file, so lines written before a crash survive it. The
 * mapped file holds a 4-byte length, then the buffered lines; when the buffer is full, and on
 * release, the lines move to the log file. Lines a previous run left in the mapped file move there
 * on open.
 */
public final class MappedLogWriter {

    private static final int CAPACITY = 128 * 1024;
    private static final int HEAD = 4;

    private RandomAccessFile file;
    private MappedByteBuffer buffer;
    private String logPath;

    /**
     * Without a mapping (the mapped file cannot be opened), lines go straight to the log file.
     */
    public synchronized void open(String mappedPath, String logPath) {
        release();
        this.logPath = logPath;
        try {
            file = new RandomAccessFile(mappedPath, "rw");
            buffer = file.getChannel().map(FileChannel.MapMode.READ_WRITE, 0, CAPACITY);
            flush();
        } catch (IOException e) {
            closeFile();
        }
    }

    public synchronized void write(String line) {
        byte[] bytes = (line + "\n").getBytes(StandardCharsets.UTF_8);
        if (buffer == null || HEAD + bytes.length > CAPACITY) {
            append(bytes, bytes.length);
            return;
        }
        if (HEAD + used() + bytes.length > CAPACITY) {
            flush();
        }
        int used = used();
        buffer.position(HEAD + used);
        buffer.put(bytes);
        buffer.putInt(0, used + bytes.length);
    }

    /**
     * Moves the buffered lines to the log file and unmaps.
     */
    public synchronized void release() {
        if (buffer != null) {
            flush();
            buffer.force();
        }
        closeFile();
    }

    public synchronized void close() {
        release();
    }

    private int used() {
        int used = buffer.getInt(0);
        // A length the buffer cannot hold is garbage, such as a file not written by this class.
        return used < 0 || used > CAPACITY - HEAD ? 0 : used;
    }

    private void flush() {
        int used = used();
        if (used > 0) {
            byte[] bytes = new byte[used];
            buffer.position(HEAD);
            buffer.get(bytes);
            append(bytes, used);
        }
        buffer.putInt(0, 0);
    }

    private void append(byte[] bytes, int length) {
        if (logPath == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(logPath, true)) {
            out.write(bytes, 0, length);
        } catch (IOException ignored) {
        }
    }

    private void closeFile() {
        buffer = null;
        if (file != null) {
            try {
                file.close();
            } catch (IOException ignored) {
            }
            file = null;
        }
    }
}
