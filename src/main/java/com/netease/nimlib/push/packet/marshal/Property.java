/*
 * A tagged body read as one record of a list or a push (the same fields as PushPacket).
 */
package com.netease.nimlib.push.packet.marshal;

import com.netease.nimlib.push.packet.pack.Packet;
import com.netease.nimlib.push.packet.pack.PacketBuffer;
import com.netease.nimlib.push.packet.pack.PushPacket;

public class Property extends PushPacket {

    public Property() {
    }

    /**
     * A copy of the fields of the body.
     */
    public Property(PushPacket body) {
        Packet packet = new Packet();
        body.pack(packet);
        unpack(new PacketBuffer(packet.getBuffer()));
    }
}
