package com.netease.nimlib.push.net;

/**
 * The state of a frame being read: its first bytes (holding the length prefix), the body length
 * the prefix gives, the prefix's own size and the whole frame's size; 0 between frames.
 */
public abstract class PacketFrameReader {

    protected int packetSize;
    protected int packetLength;
    protected int lengthFieldSize;
    protected final byte[] header = new byte[4];

    public void reset() {
        packetSize = 0;
        packetLength = 0;
        lengthFieldSize = 0;
    }
}
