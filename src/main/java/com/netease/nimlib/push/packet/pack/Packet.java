/*
 * A packet being written: the header and the body, in the link protocol's byte order (big
 * endian), strings as a variable length and their UTF-8 bytes.
 */
package com.netease.nimlib.push.packet.pack;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class Packet {

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    public Packet putByte(byte value) {
        out.write(value);
        return this;
    }

    public Packet putShort(short value) {
        out.write(value >> 8);
        out.write(value);
        return this;
    }

    public Packet putVarLength(int length) {
        byte[] bytes = VarIntCodec.encodeLength(length);
        out.write(bytes, 0, bytes.length);
        return this;
    }

    public Packet putBytes(byte[] bytes) {
        out.write(bytes, 0, bytes.length);
        return this;
    }

    public Packet putString(String value) {
        byte[] bytes = value == null ? new byte[0] : value.getBytes(StandardCharsets.UTF_8);
        putVarLength(bytes.length);
        out.write(bytes, 0, bytes.length);
        return this;
    }

    public Packet put(PushPacket packet) {
        packet.pack(this);
        return this;
    }

    public int size() {
        return out.size();
    }

    public ByteBuffer getBuffer() {
        return ByteBuffer.wrap(out.toByteArray());
    }
}
