/*
 * Turns an array of byte values into a UTF-8 string by XORing each byte with a key byte that
 * depends on the group name, the resource index and the byte position. The same array decodes
 * differently under another group or index.
 */
package com.netease.nimlib.appservice;

import java.nio.charset.StandardCharsets;

public final class ConfigStringCodec {

    /**
     * Any entry outside 0..255 throws IllegalArgumentException. XORing the decoded bytes with the
     * same keys gives the table back.
     */
    public static String decode(String groupName, int resourceIndex, int[] encoded) {
        byte[] bytes = new byte[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            int value = encoded[index];
            if (value < 0 || value > 255) {
                throw new IllegalArgumentException("invalid encoded byte");
            }
            bytes[index] = (byte) (value ^ mixKey(groupName, resourceIndex, index));
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * Keeps only the low 8 bits, so every key byte is 0..255.
     */
    private static int mixKey(String groupName, int resourceIndex, int byteIndex) {
        int groupHash = fnvHash(groupName);
        int mixed = groupHash
                ^ ((resourceIndex + 1) * 0x45d9f3b)
                ^ ((byteIndex + 17) * 0x119de1f3)
                ^ 0x6d2b79f5;
        mixed = (mixed ^ (mixed >>> 16)) * 0x45d9f3b;
        mixed = mixed ^ (mixed >>> 15);
        return mixed & 0xff;
    }

    /**
     * 32-bit FNV-1a over the string's chars, wrapping on int overflow.
     */
    private static int fnvHash(String value) {
        int hash = (int) 0x811c9dc5;
        for (int index = 0; index < value.length(); index++) {
            hash ^= value.charAt(index);
            hash *= 0x01000193;
        }
        return hash;
    }
}
