/*
 * The answer to a message edit sent by this client: the message as the server now holds it.
 */
package com.netease.nimlib.biz.event.message;

import com.netease.nimlib.biz.event.BaseEvent;
import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.pack.PushPacket;

public class SendMessageEvent extends BaseEvent {

    public SendMessageEvent(PacketHeader header, PushPacket packet) {
        super(header, packet);
    }
}
