/*
 * What happened in a signalling channel, as the event's attach names it (its "type").
 */
package com.netease.nimlib.sdk.avsignalling.constant;

public enum SignallingEventType {
    UN_KNOW(0),
    CLOSE(1),
    JOIN(2),
    INVITE(3),
    REJECT(5),
    ACCEPT(6),
    LEAVE(7);

    private final int value;

    SignallingEventType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * UN_KNOW for a value no type has.
     */
    public static SignallingEventType typeOfValue(int value) {
        for (SignallingEventType each : values()) {
            if (each.value == value) {
                return each;
            }
        }
        return UN_KNOW;
    }
}
