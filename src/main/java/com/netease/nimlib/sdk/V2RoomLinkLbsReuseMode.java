package com.netease.nimlib.sdk;

/**
 * Whether a chat-room link may reuse the address list from an earlier LBS answer.
 */
public enum V2RoomLinkLbsReuseMode {
    V2_ROOM_LINK_LBS_REUSE_MODE_NONE(0),
    V2_ROOM_LINK_LBS_REUSE_MODE_REUSE(1);

    private final int value;

    V2RoomLinkLbsReuseMode(int value) {
        this.value = value;
    }

    /**
     * True when the value is one of the modes; null is not.
     */
    public static boolean isValidValue(Integer value) {
        if (value == null) {
            return false;
        }
        for (V2RoomLinkLbsReuseMode mode : values()) {
            if (mode.value == value) {
                return true;
            }
        }
        return false;
    }
}
