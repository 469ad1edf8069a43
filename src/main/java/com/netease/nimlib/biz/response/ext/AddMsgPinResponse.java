/*
 * The answer to a message pinned: tag 1 the server's time of the change.
 */
package com.netease.nimlib.biz.response.ext;

import com.netease.nimlib.biz.response.BaseEvent;
import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.pack.PushPacket;

public class AddMsgPinResponse extends BaseEvent {

    public AddMsgPinResponse(PacketHeader header, PushPacket packet) {
        super(header, packet);
    }

    public long getTime() {
        return getPacket().getLong(1);
    }
}
