/*
 * A response or push as the handlers read it.
 */
package com.netease.nimlib.biz.response;

import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.pack.PushPacket;

public class BaseEvent extends Response {

    public BaseEvent(PacketHeader header, PushPacket packet) {
        super(header, packet);
    }

    public int getResultCode() {
        return getResCode();
    }
}
