/*
 * A request about one signalling channel (create, delay, join...): its command id, the channel's
 * id and the request's fields (tag 1 the channel id).
 */
package com.netease.nimlib.avsignalling.request;

import com.netease.nimlib.biz.request.BaseRequest;
import com.netease.nimlib.push.packet.pack.PushPacket;

public class ChannelRequest extends BaseRequest {

    private final byte commandId;
    private final String channelId;
    private final PushPacket packet;

    public ChannelRequest(byte commandId, String channelId, PushPacket packet) {
        this.commandId = commandId;
        this.channelId = channelId;
        this.packet = packet;
        if (channelId != null) {
            packet.put(1, channelId);
        }
    }

    @Override
    public byte getServiceId() {
        return 15;
    }

    @Override
    public byte getCommandId() {
        return commandId;
    }

    @Override
    public PushPacket packRequest() {
        return packet;
    }

    public String getChannelId() {
        return channelId;
    }
}
