/*
 * A message edit this client sends: the edited message's body (the client id in tag 11) and the
 * client antispam's decision on it.
 */
package com.netease.nimlib.biz.request.message;

import com.netease.nimlib.biz.request.BaseRequest;
import com.netease.nimlib.push.packet.pack.PushPacket;
import com.netease.nimlib.v2.message.model.result.AntispamInfo;

public class SendResponse extends BaseRequest {

    public static final byte SERVICE_ID = 7;
    public static final byte COMMAND_ID = 32;

    private final PushPacket packet;
    private final AntispamInfo antispamConfig;

    public SendResponse(PushPacket packet, AntispamInfo antispamConfig) {
        this.packet = packet;
        this.antispamConfig = antispamConfig;
    }

    @Override
    public byte getServiceId() {
        return SERVICE_ID;
    }

    @Override
    public byte getCommandId() {
        return COMMAND_ID;
    }

    @Override
    public PushPacket packRequest() {
        return packet;
    }

    public PushPacket getPacket() {
        return packet;
    }

    /**
     * Null when the client antispam made no decision.
     */
    public AntispamInfo getAntispamConfig() {
        return antispamConfig;
    }
}
