package com.netease.nimlib.push.net;

import com.netease.nimlib.biz.request.RequestDispatcher.PendingRequest;
import com.netease.nimlib.biz.response.ResponseParser.RawResponse;
import com.netease.nimlib.push.packet.pack.Packet;
import com.netease.nimlib.push.packet.pack.UnpackException;

import java.nio.ByteBuffer;

/**
 * A link's packet codec: requests to frames, received bytes to packets.
 */
public interface PackagePacker {

    /**
     * The next whole packet in buffer, or null until enough bytes have come; bytes of a frame not
     * yet whole are kept for the next call.
     */
    RawResponse unpack(ByteBuffer buffer) throws UnpackException;

    void reset();

    Packet pack(PendingRequest request);

    void onDecodeException(ByteBuffer byteBuffer, int sid, int errorCode, String desc);
}
