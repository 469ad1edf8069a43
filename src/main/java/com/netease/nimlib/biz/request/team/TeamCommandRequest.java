/*
 * A team command (create, update, add or remove members...): its command id and its fields.
 */
package com.netease.nimlib.biz.request.team;

import com.netease.nimlib.biz.request.BaseRequest;
import com.netease.nimlib.push.packet.pack.PushPacket;

public class TeamCommandRequest extends BaseRequest {

    private final byte commandId;
    private final PushPacket packet;

    public TeamCommandRequest(byte commandId, PushPacket packet) {
        this.commandId = commandId;
        this.packet = packet;
    }

    @Override
    public byte getServiceId() {
        return 8;
    }

    @Override
    public byte getCommandId() {
        return commandId;
    }

    @Override
    public PushPacket packRequest() {
        return packet;
    }

    public PushPacket getPacket() {
        return packet;
    }
}
