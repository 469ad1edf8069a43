/*
 * An event as the link carries it: tag 1 its type, 2 its value, 3 its id, 4 its config, 5 the
 * publisher, 6 the publish time.
 */
package com.netease.nimlib.notification;

import com.netease.nimlib.push.packet.pack.PushPacket;
import com.netease.nimlib.sdk.event.model.Event;

import java.util.Map;
import java.util.TreeMap;

public class NotificationEvent implements Event {

    private final Map<Integer, String> fields = new TreeMap<>();

    public NotificationEvent(PushPacket packet) {
        setData(packet);
    }

    /**
     * Takes the fields the packet holds over the event's own: those the server gave it once
     * published.
     */
    public void setData(PushPacket packet) {
        if (packet == null) {
            return;
        }
        for (int tag = 1; tag <= 6; tag++) {
            if (packet.has(tag)) {
                fields.put(tag, packet.getString(tag));
            }
        }
    }

    public PushPacket toPacket() {
        PushPacket packet = new PushPacket();
        for (Map.Entry<Integer, String> field : fields.entrySet()) {
            packet.put(field.getKey(), field.getValue());
        }
        return packet;
    }

    private long number(int tag) {
        try {
            return Long.parseLong(fields.get(tag));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public int getEventType() {
        return (int) number(1);
    }

    @Override
    public int getEventValue() {
        return (int) number(2);
    }

    @Override
    public String getEventId() {
        return fields.get(3);
    }

    @Override
    public String getPublisherAccount() {
        return fields.get(5);
    }

    @Override
    public long getPublishTime() {
        return number(6);
    }
}
