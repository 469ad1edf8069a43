/*
 * Lists of tagged bodies in a packet: the count, then each body.
 */
package com.netease.nimlib.push.packet.pack;

import java.util.ArrayList;
import java.util.List;

public final class PacketUtils {

    private PacketUtils() {
    }

    public static void putList(Packet packet, List<PushPacket> list) {
        packet.putVarLength(list == null ? 0 : list.size());
        if (list != null) {
            for (PushPacket each : list) {
                packet.put(each);
            }
        }
    }

    /**
     * An empty list when the buffer is read to its end.
     */
    public static ArrayList<PushPacket> getList(PacketBuffer buffer) {
        ArrayList<PushPacket> list = new ArrayList<>();
        if (buffer == null || buffer.remaining() == 0) {
            return list;
        }
        int count = buffer.getVarLength();
        for (int i = 0; i < count; i++) {
            PushPacket each = new PushPacket();
            buffer.unpack(each);
            list.add(each);
        }
        return list;
    }
}
