/*
 * Who may change a team's profile.
 */
package com.netease.nimlib.sdk.team.constant;

public enum TeamUpdateModeEnum {
    Manager(0),
    All(1);

    private final int value;

    TeamUpdateModeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
