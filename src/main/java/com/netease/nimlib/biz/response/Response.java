/*
 * A packet from the server with its tagged body read: a response to a request of this client,
 * or a push.
 */
package com.netease.nimlib.biz.response;

import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.pack.PushPacket;

public class Response {

    private PacketHeader header;
    private final PushPacket packet;

    public Response(PacketHeader header, PushPacket packet) {
        this.header = header;
        this.packet = packet;
    }

    public PacketHeader getHeader() {
        return header;
    }

    /**
     * For an answer the SDK makes itself: its header, with the code it carries.
     */
    public void setHeader(PacketHeader header) {
        this.header = header;
    }

    public PushPacket getPacket() {
        return packet;
    }

    public byte getCommandId() {
        return header.getCommandId();
    }

    public int getResCode() {
        return header.getResCode();
    }

    public int getCode() {
        return getResCode();
    }

    public boolean isSuccess() {
        return getResCode() == 200;
    }

    @Override
    public String toString() {
        return header + " " + packet;
    }
}
