/*
 * The answer to collected items removed: tag 1 how many were.
 */
package com.netease.nimlib.biz.response.ext;

import com.netease.nimlib.biz.response.BaseEvent;
import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.pack.PushPacket;

public class RemoveCollectResponse extends BaseEvent {

    public RemoveCollectResponse(PacketHeader header, PushPacket packet) {
        super(header, packet);
    }

    public int getCount() {
        return getPacket().getInteger(1);
    }
}
