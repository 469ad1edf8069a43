/*
 * A team's kind.
 */
package com.netease.nimlib.sdk.team.constant;

public enum TeamTypeEnum {
    Normal(0),
    Advanced(1);

    /**
     * The int form, read back through getValue; this enum has no lookup from an int.
     */
    private final int value;

    TeamTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
