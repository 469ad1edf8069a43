package com.netease.nimlib.sdk.v2.chatroom.enums;

/**
 * A member's role in a chat room, by the value the server sends.
 */
public enum V2NIMChatroomMemberRole {
    V2NIM_CHATROOM_MEMBER_ROLE_NORMAL(0),
    V2NIM_CHATROOM_MEMBER_ROLE_CREATOR(1),
    V2NIM_CHATROOM_MEMBER_ROLE_MANAGER(2),
    V2NIM_CHATROOM_MEMBER_ROLE_NORMAL_GUEST(3),
    V2NIM_CHATROOM_MEMBER_ROLE_ANONYMOUS_GUEST(4),
    V2NIM_CHATROOM_MEMBER_ROLE_VIRTUAL(5);

    private final int value;

    V2NIMChatroomMemberRole(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * NORMAL for a value not listed.
     */
    public static V2NIMChatroomMemberRole typeOfValue(int value) {
        for (V2NIMChatroomMemberRole role : values()) {
            if (role.value == value) {
                return role;
            }
        }
        return V2NIM_CHATROOM_MEMBER_ROLE_NORMAL;
    }
}
