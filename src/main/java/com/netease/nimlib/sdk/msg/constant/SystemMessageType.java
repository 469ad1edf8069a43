/*
 * The kinds of system message, with the value each is kept under.
 */
package com.netease.nimlib.sdk.msg.constant;

public enum SystemMessageType {
    /**
     * A friend application, or a friend added directly.
     */
    AddFriend(5);

    private final int value;

    SystemMessageType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
