/*
 * Reads the room id and account from the room packet by tags 1 and 2, once, at construction. Every
 * getter call then serves the same room and member objects.
 */
package com.netease.nimlib.v2.chatroom.model;

import com.netease.nimlib.push.packet.pack.PushPacket;
import com.netease.nimlib.sdk.v2.chatroom.model.V2NIMChatroomInfo;
import com.netease.nimlib.sdk.v2.chatroom.model.V2NIMChatroomMember;
import com.netease.nimlib.sdk.v2.chatroom.result.V2NIMChatroomEnterResult;

/**
 * The enter result read from the enter answer's room packet: the room, and this client as member.
 */
public class ChatroomEnterResultImpl implements V2NIMChatroomEnterResult {

    /**
     * Tags read from the enter answer's room packet.
     */
    public static final int TAG_ROOM_ID = 1;
    public static final int TAG_ACCOUNT_ID = 2;

    private final V2NIMChatroomInfo chatroom;
    private final V2NIMChatroomMember selfMember;

    public ChatroomEnterResultImpl(PushPacket roomPacket) {
        String roomId = roomPacket.getString(TAG_ROOM_ID);
        this.chatroom = new V2NIMChatroomInfo(roomId);
        // Both objects share the room id; no role is read from the packet, so the member's role is
        // null.
        this.selfMember = new V2NIMChatroomMember(roomId, roomPacket.getString(TAG_ACCOUNT_ID), null);
    }

    @Override
    public V2NIMChatroomInfo getChatroom() {
        return chatroom;
    }

    @Override
    public V2NIMChatroomMember getSelfMember() {
        return selfMember;
    }
}
