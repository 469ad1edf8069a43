package com.netease.nimlib.sdk.v2.chatroom;

import com.netease.nimlib.sdk.v2.chatroom.model.V2NIMChatroomInfo;
import com.netease.nimlib.sdk.v2.chatroom.model.V2NIMChatroomMessage;

/**
 * Told of events in a chat room: its information updated, a message sent, a member gone.
 */
public interface V2NIMChatroomListener {
    void onChatroomInfoUpdated(V2NIMChatroomInfo chatroom);

    void onSendMessage(V2NIMChatroomMessage message);

    void onChatroomMemberExit(String accountId);
}
