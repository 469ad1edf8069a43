/*
 * The answer to a friend add (3) or delete (5) made through the user service, or to a session marked synced (13).
 */
package com.netease.nimlib.biz.response.user;

import com.netease.nimlib.biz.response.BaseEvent;
import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.pack.PushPacket;

public class UserUpdateResponse extends BaseEvent {

    public UserUpdateResponse(PacketHeader header, PushPacket packet) {
        super(header, packet);
    }
}
