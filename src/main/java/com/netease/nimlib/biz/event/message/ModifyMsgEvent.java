/*
 * A message edited on the server (by another client, or the end of an AI stream): the message as
 * it now is.
 */
package com.netease.nimlib.biz.event.message;

import com.netease.nimlib.biz.event.BaseEvent;
import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.pack.PushPacket;

public class ModifyMsgEvent extends BaseEvent {

    public ModifyMsgEvent(PacketHeader header, PushPacket packet) {
        super(header, packet);
    }
}
