/*
 * Which side of a friend add application this account is on.
 */
package com.netease.nimlib.sdk.v2.friend.enums;

public enum V2NIMFriendAddApplicationType {
    V2NIM_FRIEND_ADD_APPLICATION_TYPE_RECEIVED(1),
    V2NIM_FRIEND_ADD_APPLICATION_TYPE_SENT(2);

    private final int value;

    V2NIMFriendAddApplicationType(int value) {
        this.value = value;
    }

    /**
     * Null for a value none has.
     */
    public static V2NIMFriendAddApplicationType typeOfValue(int value) {
        for (V2NIMFriendAddApplicationType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
