/*
 * The kind of conversation a message belongs to.
 */
package com.netease.nimlib.sdk.msg.constant;

public enum SessionTypeEnum {
    P2P(0),
    Team(1),
    SUPER_TEAM(5);

    private final int value;

    SessionTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * P2P for an unknown value.
     */
    public static SessionTypeEnum typeOfValue(int value) {
        for (SessionTypeEnum each : values()) {
            if (each.value == value) {
                return each;
            }
        }
        return P2P;
    }
}
