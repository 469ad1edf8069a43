/*
 * Value type for one chat-room member: the room, the account and its role. The constructor fixes
 * all three, the getters read them back, and toString joins them with spaces.
 */
package com.netease.nimlib.sdk.v2.chatroom.model;

import com.netease.nimlib.sdk.v2.chatroom.enums.V2NIMChatroomMemberRole;

/**
 * A member of a chat room: the room, the account and its role there.
 */
public class V2NIMChatroomMember {
    private final String roomId;
    private final String accountId;
    private final V2NIMChatroomMemberRole memberRole;

    public V2NIMChatroomMember(String roomId, String accountId, V2NIMChatroomMemberRole memberRole) {
        this.roomId = roomId;
        this.accountId = accountId;
        this.memberRole = memberRole;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getAccountId() {
        return accountId;
    }

    public V2NIMChatroomMemberRole getMemberRole() {
        return memberRole;
    }

    @Override
    public String toString() {
        // Prints, for example, V2NIMChatroomMember{r1 acc1 V2NIM_CHATROOM_MEMBER_ROLE_MANAGER}; a
        // null field shows as null.
        return "V2NIMChatroomMember{" + roomId + " " + accountId + " " + memberRole + "}";
    }
}
