/*
 * How a team lets people join.
 */
package com.netease.nimlib.sdk.team.constant;

public enum VerifyTypeEnum {
    Free(0),
    Apply(1),
    Private(2);

    private final int value;

    VerifyTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
