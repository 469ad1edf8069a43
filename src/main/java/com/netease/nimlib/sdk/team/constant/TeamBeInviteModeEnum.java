/*
 * Whether the invited must agree to join.
 */
package com.netease.nimlib.sdk.team.constant;

public enum TeamBeInviteModeEnum {
    NeedAuth(0),
    NoAuth(1);

    private final int value;

    TeamBeInviteModeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
