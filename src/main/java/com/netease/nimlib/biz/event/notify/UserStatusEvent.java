/*
 * A user's status event pushed to its subscribers: the event's fields in the tagged body.
 */
package com.netease.nimlib.biz.event.notify;

import com.netease.nimlib.biz.event.BaseEvent;
import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.pack.PushPacket;

public class UserStatusEvent extends BaseEvent {

    public UserStatusEvent(PacketHeader header, PushPacket packet) {
        super(header, packet);
    }
}
