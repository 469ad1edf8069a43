/*
 * A tagged body of the link protocol: numbered fields, each held as text. On the wire: the field
 * count, then each tag and its value as a string.
 */
package com.netease.nimlib.push.packet.pack;

import android.text.TextUtils;

import java.util.Map;
import java.util.TreeMap;

public class PushPacket {

    private final Map<Integer, String> fields = new TreeMap<>();

    public PushPacket put(int tag, String value) {
        fields.put(tag, value == null ? "" : value);
        return this;
    }

    public PushPacket put(int tag, int value) {
        return put(tag, String.valueOf(value));
    }

    public PushPacket put(int tag, long value) {
        return put(tag, String.valueOf(value));
    }

    public PushPacket putString(int tag, String value) {
        return put(tag, value);
    }

    public PushPacket putInt(int tag, int value) {
        return put(tag, value);
    }

    public PushPacket putAll(PushPacket other) {
        fields.putAll(other.fields);
        return this;
    }

    public int size() {
        return fields.size();
    }

    public boolean has(int tag) {
        return fields.containsKey(tag);
    }

    public boolean hasField(int tag) {
        return has(tag);
    }

    public boolean isEmpty(int tag) {
        return TextUtils.isEmpty(fields.get(tag));
    }

    public String getString(int tag) {
        return fields.get(tag);
    }

    public String getFieldValue(int tag) {
        return getString(tag);
    }

    /**
     * 0 when the field is missing or not a number.
     */
    public int getInteger(int tag) {
        try {
            return Integer.parseInt(fields.get(tag));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int getInt(int tag) {
        return getInteger(tag);
    }

    public long getLong(int tag) {
        try {
            return Long.parseLong(fields.get(tag));
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /**
     * For a message's property: the message's time (tag 7), which the fields a notify derives from
     * the message take when they come without one.
     */
    public String getDefaultValue() {
        return getString(7);
    }

    public void pack(Packet packet) {
        packet.putVarLength(fields.size());
        for (Map.Entry<Integer, String> entry : fields.entrySet()) {
            packet.putVarLength(entry.getKey());
            packet.putString(entry.getValue());
        }
    }

    public void unpack(PacketBuffer buffer) {
        int count = buffer.getVarLength();
        for (int i = 0; i < count; i++) {
            int tag = buffer.getVarLength();
            fields.put(tag, buffer.getString());
        }
    }

    @Override
    public String toString() {
        return fields.toString();
    }
}
