/*
 * Tells the server which of its events the account has read: their ids in tag 1, joined by
 * commas, under the service and command of the events' kind.
 */
package com.netease.nimlib.biz.request.ack;

import android.text.TextUtils;

import com.netease.nimlib.biz.request.BaseRequest;
import com.netease.nimlib.push.packet.pack.PushPacket;

import java.util.List;

public class AckRequest extends BaseRequest {

    private byte serviceId;
    private byte commandId;
    private List<Long> ids;

    public void setServiceId(byte serviceId) {
        this.serviceId = serviceId;
    }

    public void setCommandId(byte commandId) {
        this.commandId = commandId;
    }

    public void setIds(List<Long> ids) {
        this.ids = ids;
    }

    @Override
    public byte getServiceId() {
        return serviceId;
    }

    @Override
    public byte getCommandId() {
        return commandId;
    }

    @Override
    public PushPacket packRequest() {
        return new PushPacket().put(1, TextUtils.join(",", ids));
    }
}
