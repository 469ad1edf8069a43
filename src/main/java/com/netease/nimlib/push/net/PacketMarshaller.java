/*
 * Frames of the link protocol: a variable length, then the header and the tagged body.
 */
package com.netease.nimlib.push.net;

import com.netease.nimlib.biz.request.BaseRequest;
import com.netease.nimlib.biz.request.RequestDispatcher.PendingRequest;
import com.netease.nimlib.biz.response.ResponseParser.RawResponse;
import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.pack.Packet;
import com.netease.nimlib.push.packet.pack.PacketBuffer;
import com.netease.nimlib.push.packet.pack.PushPacket;
import com.netease.nimlib.push.packet.pack.UnpackException;
import com.netease.nimlib.push.packet.pack.VarIntCodec;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class PacketMarshaller {

    private PacketMarshaller() {
    }

    public static byte[] marshal(PacketHeader header, PushPacket body) {
        Packet packet = new Packet();
        header.pack(packet);
        if (body != null) {
            packet.put(body);
        }
        ByteBuffer content = packet.getBuffer();
        byte[] length = VarIntCodec.encodeLength(content.remaining());
        byte[] frame = new byte[length.length + content.remaining()];
        System.arraycopy(length, 0, frame, 0, length.length);
        content.get(frame, length.length, frame.length - length.length);
        return frame;
    }

    /**
     * A request as one frame (length prefix, header, body), as marshal(header, body) makes it.
     * The link protocol here has no encryption layer of its own, so encrypt (false from QUIC,
     * whose TLS protects the stream) changes nothing.
     */
    public static Packet marshal(PendingRequest pending, boolean encrypt) {
        BaseRequest request = pending.request;
        return new Packet().putBytes(marshal(request.getHeader(), request.packRequest()));
    }

    /**
     * Blocks until one whole frame is read; null when the stream ends between frames.
     */
    public static RawResponse unmarshal(InputStream in) throws IOException {
        int length = 0;
        for (int i = 0; ; i++) {
            int b = in.read();
            if (b < 0) {
                if (i == 0) {
                    return null;
                }
                throw new EOFException("link closed inside a frame");
            }
            if (i >= 5) {
                throw new UnpackException("bad frame length");
            }
            length |= (b & 0x7F) << (7 * i);
            if ((b & 0x80) == 0) {
                break;
            }
        }
        byte[] content = new byte[length];
        new DataInputStream(in).readFully(content);
        RawResponse raw = new RawResponse();
        raw.header = new PacketHeader();
        raw.body = new PacketBuffer(content);
        raw.body.unpack(raw.header);
        return raw;
    }
}
