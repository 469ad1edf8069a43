/*
 * The header every packet of the SDK's link protocol starts with: which service and command it
 * belongs to, the serial that pairs a response with its request, and the result code a response
 * carries. On the wire: service id (1 byte), command id (1 byte), serial (2 bytes), flags (1
 * byte), and the result code (2 bytes) when the flags say it is there.
 */
package com.netease.nimlib.push.packet;

import com.netease.nimlib.push.packet.pack.Packet;
import com.netease.nimlib.push.packet.pack.PacketBuffer;

public class PacketHeader {

    private static final int FLAG_COMPRESSED = 0x01;
    private static final int FLAG_RES_CODE = 0x02;
    private static final int FLAG_V2 = 0x04;

    private byte serviceId;
    private byte commandId;
    private short serialId;
    private byte flags;
    private short resCode;
    private long serverTime;

    public PacketHeader() {
    }

    public PacketHeader(byte serviceId, byte commandId) {
        this.serviceId = serviceId;
        this.commandId = commandId;
    }

    /**
     * A header of the SDK's own making, marked V2 or not.
     */
    public PacketHeader(byte serviceId, byte commandId, boolean v2) {
        this(serviceId, commandId);
        setV2(v2);
    }

    public byte getServiceId() {
        return serviceId;
    }

    public byte getCommandId() {
        return commandId;
    }

    public short getSerialId() {
        return serialId;
    }

    public void setSerialId(short serialId) {
        this.serialId = serialId;
    }

    /**
     * The packet's sequence number, as the reports give it: its serial.
     */
    public long getSeqNo() {
        return serialId;
    }

    public short getResCode() {
        return resCode;
    }

    public void setResCode(int resCode) {
        this.resCode = (short) resCode;
        flags |= FLAG_RES_CODE;
    }

    /**
     * The packet belongs to a call of the V2 API.
     */
    public boolean isV2() {
        return (flags & FLAG_V2) != 0;
    }

    public void setV2(boolean v2) {
        flags = (byte) (v2 ? flags | FLAG_V2 : flags & ~FLAG_V2);
    }

    /**
     * The time the server stamped the packet with; 0 when it gave none (not on the wire).
     */
    public long getServerTime() {
        return serverTime;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    public boolean isCompressed() {
        return (flags & FLAG_COMPRESSED) != 0;
    }

    public void clearCompressed() {
        flags &= ~FLAG_COMPRESSED;
    }

    public void pack(Packet packet) {
        packet.putByte(serviceId);
        packet.putByte(commandId);
        packet.putShort(serialId);
        packet.putByte(flags);
        if ((flags & FLAG_RES_CODE) != 0) {
            packet.putShort(resCode);
        }
    }

    public void unpack(PacketBuffer buffer) {
        serviceId = buffer.getByte();
        commandId = buffer.getByte();
        serialId = buffer.getShort();
        flags = buffer.getByte();
        if ((flags & FLAG_RES_CODE) != 0) {
            resCode = buffer.getShort();
        }
    }

    @Override
    public String toString() {
        return "PacketHeader{sid=" + serviceId + ", cid=" + commandId + ", sn=" + serialId + ", code=" + resCode + "}";
    }
}
