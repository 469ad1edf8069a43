/*
 * An online signalling event: its body, tag 0x13 the attach.
 */
package com.netease.nimlib.avsignalling.response;

import com.netease.nimlib.biz.response.BaseEvent;
import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.marshal.Property;
import com.netease.nimlib.push.packet.pack.PushPacket;

/**
 * Holds no parsed fields; readers such as SignallingEventParser take the attach from the Property.
 */
public class SignallingNotifyResponse extends BaseEvent {

    public SignallingNotifyResponse(PacketHeader header, PushPacket packet) {
        super(header, packet);
    }

    public Property getProperty() {
        // Each call wraps the packet in a new Property.
        return new Property(getPacket());
    }
}
