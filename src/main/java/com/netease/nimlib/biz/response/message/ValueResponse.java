/*
 * An answer that carries one value, in tag 1.
 */
package com.netease.nimlib.biz.response.message;

import com.netease.nimlib.biz.response.BaseEvent;
import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.pack.PushPacket;

public class ValueResponse extends BaseEvent {

    public ValueResponse(PacketHeader header, PushPacket packet) {
        super(header, packet);
    }

    /**
     * Read from the tagged body on each call; which value tag 1 holds depends on the request being
     * answered.
     */
    public String getValue() {
        return getPacket().getString(1);
    }
}
