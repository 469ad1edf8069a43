/*
 * Packs outgoing requests and unpacks incoming packets for the QUIC link. Incoming bytes are cut
 * into whole frames by LengthPrefixedFrameDecoder, which keeps a partly read length header across
 * calls. Each frame's header is then parsed, and the body is decompressed when the header flags
 * it. Outgoing requests go through PacketEncoder to PacketMarshaller.
 */
package com.netease.nimlib.net.quic;

import com.netease.nimlib.biz.request.RequestDispatcher.PendingRequest;
import com.netease.nimlib.biz.response.ResponseParser.RawResponse;
import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.log.file.core.Logger2;
import com.netease.nimlib.push.net.PackagePacker;
import com.netease.nimlib.push.net.PacketFrameReader;
import com.netease.nimlib.push.net.PacketMarshaller;
import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.pack.Packet;
import com.netease.nimlib.push.packet.pack.PacketBuffer;
import com.netease.nimlib.push.packet.pack.PacketDecompressor;
import com.netease.nimlib.push.packet.pack.UnpackException;
import com.netease.nimlib.push.packet.pack.VarIntCodec;

import java.nio.ByteBuffer;

/**
 * QUIC 链路使用的包编解码器，日志标签为 QuicPackagePacker。
 */
public class QuicPacketCodec implements PackagePacker {
    private final PacketEncoder encoder;
    private final LengthPrefixedFrameDecoder decoder;

    public QuicPacketCodec() {
        this.encoder = new PacketEncoder();
        this.decoder = new LengthPrefixedFrameDecoder();
    }

    @Override
    public RawResponse unpack(ByteBuffer buffer) throws UnpackException {
        // Null means the buffer does not yet hold a whole frame. The decoder keeps its progress,
        // so the next call continues where this one stopped.
        byte[] packetBytes = decoder.readFrame(buffer);
        if (packetBytes == null) {
            return null;
        }
        RawResponse packet = unpackResponse(packetBytes);
        // Negative service or command ids are treated as a corrupted stream and thrown as an
        // UnpackException.
        if (packet.header.getServiceId() < 0 || packet.header.getCommandId() < 0) {
            throw new UnpackException("invalid headers, connection may be corrupted");
        }
        return packet;
    }

    private RawResponse unpackResponse(byte[] packetBytes) {
        PacketBuffer buffer = new PacketBuffer(packetBytes);
        buffer.getVarLength(); // the frame's length prefix, kept in packetBytes by readPacket
        PacketHeader header = new PacketHeader();
        buffer.unpack(header);
        Logger2.d("QuicPackagePacker", "unpackResponse " + header);
        // After decompression the body buffer is replaced and the compressed flag cleared, so
        // callers see a plain body.
        if (header.isCompressed()) {
            ByteBuffer decompressData = PacketDecompressor.decompress(buffer);
            buffer = new PacketBuffer(decompressData);
            header.clearCompressed();
        }
        RawResponse response = new RawResponse();
        response.header = header;
        response.body = buffer;
        return response;
    }

    @Override
    public void reset() {
        // Delegates to the decoder's reset, the same call readPacket makes after each complete
        // frame.
        if (decoder != null) {
            decoder.reset();
        }
    }

    @Override
    public Packet pack(PendingRequest request) {
        return encoder.encode(request);
    }

    @Override
    public void onDecodeException(ByteBuffer byteBuffer, int sid, int errorCode, String desc) {
        // The errorCode argument is logged under the label cid.
        Logger2.w("QuicPackagePacker", new StringBuilder().append("on decode exception,sid=").append(sid).append(", cid=").append(errorCode).append(", desc=").append(desc).toString());
    }

    public static class PacketEncoder {
        private PacketEncoder() {
        }

        public Packet encode(PendingRequest request) {
            Packet packet = PacketMarshaller.marshal(request, false);
            Logger2.d("QuicPackagePacker", "send " + request.request);
            return packet;
        }
    }

    /**
     * 按长度头从缓冲区切出完整数据包，数据不足一包时返回 null。
     */
    public static class LengthPrefixedFrameDecoder extends PacketFrameReader {
        /**
         * Four bytes are always read as the length header, whatever the varint's actual width
         * turns out to be.
         */
        private static final int HEADER_LENGTH_BYTES = 4;

        public byte[] readFrame(ByteBuffer buffer) {
            return this.readPacket(buffer);
        }

        public byte[] readPacket(ByteBuffer buffer) {
            // 尚未解析长度头时，先读 4 字节并计算整包大小。
            if (packetSize <= 0) {
                if (buffer.remaining() < HEADER_LENGTH_BYTES) {
                    return null;
                }
                buffer.get(header);
                packetLength = VarIntCodec.decodeLength(header);
                lengthFieldSize = VarIntCodec.encodeLength(packetLength).length;
                // Full frame size is the prefix width plus the body length. For example, if
                // decodeLength gives 300 and encodeLength(300) is 2 bytes long, packetSize is 302.
                packetSize = lengthFieldSize + packetLength;
            }
            NimLog.verbose("QuicPackagePacker",
                    "received packetSize: " + packetSize + ", readableBytes: " + buffer.remaining());
            // The four header bytes were already consumed, so only packetSize minus 4 more must be
            // available. With packetSize 302, that is 298.
            if (buffer.remaining() < packetSize - HEADER_LENGTH_BYTES) {
                return null;
            }
            byte[] packetBytes = new byte[lengthFieldSize + packetLength];
            // When the varint is shorter than 4 bytes, the extra header bytes already belong to
            // the body. Copying all four to the start, then reading the remaining packetSize minus
            // 4, keeps the bytes in order with the prefix intact for unpackResponse.
            System.arraycopy(header, 0, packetBytes, 0, HEADER_LENGTH_BYTES);
            buffer.get(packetBytes, HEADER_LENGTH_BYTES, packetSize - HEADER_LENGTH_BYTES);
            // Clears the parsed header so the next call starts a new frame.
            reset();
            return packetBytes;
        }
    }
}
