/*
 * A received packet being read, in the order Packet writes it.
 */
package com.netease.nimlib.push.packet.pack;

import com.netease.nimlib.push.packet.PacketHeader;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class PacketBuffer {

    /**
     * Each read advances this buffer's position, so the readers must be called in the order Packet
     * wrote the fields.
     */
    private final ByteBuffer buffer;

    public PacketBuffer(byte[] data) {
        this(ByteBuffer.wrap(data));
    }

    public PacketBuffer(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    /**
     * Underflow becomes UnpackException, so callers catch one exception type for any packet that
     * is too short.
     */
    public byte getByte() {
        try {
            return buffer.get();
        } catch (BufferUnderflowException e) {
            throw new UnpackException("packet ends early");
        }
    }

    /**
     * Reads in the buffer's byte order, which is big endian unless the caller changed it, matching
     * Packet.putShort.
     */
    public short getShort() {
        try {
            return buffer.getShort();
        } catch (BufferUnderflowException e) {
            throw new UnpackException("packet ends early");
        }
    }

    /**
     * Low seven bits come first, with at most five bytes. For example, 0xAC 0x02 gives 0x2C | (2
     * << 7) = 300, and a fifth byte with its high bit set is a bad length.
     */
    public int getVarLength() {
        int value = 0;
        for (int i = 0; i < 5; i++) {
            byte b = getByte();
            value |= (b & 0x7F) << (7 * i);
            if ((b & 0x80) == 0) {
                return value;
            }
        }
        throw new UnpackException("bad length");
    }

    public String getString() {
        int length = getVarLength();
        // The length is checked against what is left before allocating, so a corrupt length fails
        // here and no oversized array is made.
        if (length > buffer.remaining()) {
            throw new UnpackException("string longer than packet");
        }
        byte[] bytes = new byte[length];
        buffer.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public byte[] getBytes(int length) {
        if (length > buffer.remaining()) {
            throw new UnpackException("packet ends early");
        }
        byte[] bytes = new byte[length];
        buffer.get(bytes);
        return bytes;
    }

    public int remaining() {
        return buffer.remaining();
    }

    public void unpack(PacketHeader header) {
        header.unpack(this);
    }

    public void unpack(PushPacket packet) {
        packet.unpack(this);
    }
}
