/*
 * Variable-length lengths of the link protocol: seven bits a byte, low bits first, the high bit
 * set on every byte but the last.
 */
package com.netease.nimlib.push.packet.pack;

public final class VarIntCodec {

    private VarIntCodec() {
    }

    public static byte[] encodeLength(int length) {
        byte[] out = new byte[5];
        int n = 0;
        int value = length;
        while ((value & ~0x7F) != 0) {
            out[n++] = (byte) ((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        out[n++] = (byte) value;
        byte[] result = new byte[n];
        System.arraycopy(out, 0, result, 0, n);
        return result;
    }

    /**
     * Reads a length from the first bytes of data; -1 when data ends before the length does.
     */
    public static int decodeLength(byte[] data) {
        int value = 0;
        for (int i = 0; i < data.length && i < 5; i++) {
            value |= (data[i] & 0x7F) << (7 * i);
            if ((data[i] & 0x80) == 0) {
                return value;
            }
        }
        return -1;
    }
}
