/*
 * The answer to a message this client sent: on success the server's time (tag 7) and server id
 * (tag 12), its antispam verdict (tag 45), an AI account's error (tag 61) and, for a team
 * message asking for receipts, how many have not read it yet (tag 112).
 */
package com.netease.nimlib.biz.response.message;

import com.netease.nimlib.biz.response.BaseEvent;
import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.marshal.Property;
import com.netease.nimlib.push.packet.pack.PushPacket;

public class TalkResponse extends BaseEvent {

    private final Property property;

    public TalkResponse(PacketHeader header, PushPacket packet) {
        super(header, packet);
        property = new Property(packet);
    }

    public Property getProperty() {
        return property;
    }
}
