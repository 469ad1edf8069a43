/*
 * The signalling events the account missed while offline: their bodies after the tagged body,
 * each with tag 0x13 the attach and tag 0x16 the event's id.
 */
package com.netease.nimlib.avsignalling.response;

import com.netease.nimlib.biz.response.BaseEvent;
import com.netease.nimlib.push.packet.PacketHeader;
import com.netease.nimlib.push.packet.marshal.Property;
import com.netease.nimlib.push.packet.pack.PacketBuffer;
import com.netease.nimlib.push.packet.pack.PacketUtils;
import com.netease.nimlib.push.packet.pack.PushPacket;

import java.util.ArrayList;

public class SyncUnreadResponse extends BaseEvent {

    private final ArrayList<Property> properties = new ArrayList<>();

    public SyncUnreadResponse(PacketHeader header, PushPacket packet) {
        super(header, packet);
    }

    @Override
    public void unpackBody(PacketBuffer rest) {
        for (PushPacket each : PacketUtils.getList(rest)) {
            properties.add(new Property(each));
        }
    }

    public ArrayList<Property> getProperties() {
        return properties;
    }
}
