/*
 * Where a friend add application stands.
 */
package com.netease.nimlib.sdk.v2.friend.enums;

/**
 * Status of a friend add application, with each constant tied to an int value; typeOfValue maps an
 * int back to a constant by a linear search over values().
 */
public enum V2NIMFriendAddApplicationStatus {
    V2NIM_FRIEND_ADD_APPLICATION_STATUS_INIT(0),
    V2NIM_FRIEND_ADD_APPLICATION_STATUS_AGREED(1),
    V2NIM_FRIEND_ADD_APPLICATION_STATUS_REJECTED(2),
    V2NIM_FRIEND_ADD_APPLICATION_STATUS_EXPIRED(3);

    private final int value;

    V2NIMFriendAddApplicationStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * INIT for a value none has.
     */
    public static V2NIMFriendAddApplicationStatus typeOfValue(int value) {
        for (V2NIMFriendAddApplicationStatus status : values()) {
            if (status.value == value) {
                return status;
            }
        }
        // An int no status holds, such as 7, falls back to INIT, so typeOfValue never returns
        // null.
        return V2NIM_FRIEND_ADD_APPLICATION_STATUS_INIT;
    }
}
