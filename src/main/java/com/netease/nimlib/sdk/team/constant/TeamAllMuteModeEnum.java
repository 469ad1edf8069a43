/*
 * Whether a whole team is muted.
 */
package com.netease.nimlib.sdk.team.constant;

public enum TeamAllMuteModeEnum {
    Cancel(0),
    MuteNormal(1);

    private final int value;

    TeamAllMuteModeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
