/*
 * A push of the AI service: a whole answer to a proxy call, or one chunk of a streamed answer.
 */
package com.netease.nimlib.biz.response.ai;

import com.netease.nimlib.biz.response.BaseEvent;
import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.pack.PushPacket;

public class AINotify extends BaseEvent {

    public AINotify(PacketHeader header, PushPacket packet) {
        super(header, packet);
    }
}
