package com.netease.nimlib.ipc.model;

import com.netease.nimlib.push.net.PacketMarshaller;
import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.pack.Packet;
import com.netease.nimlib.push.packet.pack.PacketBuffer;
import com.netease.nimlib.push.packet.pack.PushPacket;

import java.nio.ByteBuffer;

/**
 * An outgoing packet on its way to the link: the header and the encoded body, which may be
 * rewritten (setBody) before it is framed; sendFromUi marks a packet the UI side sent.
 */
public class QuicConnector {

    private final PacketHeader header;
    private final boolean sendFromUi;
    private ByteBuffer body;

    public QuicConnector(PacketHeader header, PushPacket body, boolean sendFromUi) {
        this.header = header;
        this.sendFromUi = sendFromUi;
        this.body = new Packet().put(body).getBuffer();
    }

    public PacketHeader getHeader() {
        return header;
    }

    public boolean isSendFromUi() {
        return sendFromUi;
    }

    public ByteBuffer getBody() {
        return body.duplicate();
    }

    public void setBody(Packet packet) {
        this.body = packet.getBuffer();
    }

    /**
     * The packet as one link frame.
     */
    public byte[] toFrame() {
        PushPacket decoded = new PushPacket();
        new PacketBuffer(getBody()).unpack(decoded);
        return PacketMarshaller.marshal(header, decoded);
    }
}
