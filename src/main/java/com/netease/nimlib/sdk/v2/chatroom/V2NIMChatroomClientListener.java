package com.netease.nimlib.sdk.v2.chatroom;

import com.netease.nimlib.sdk.v2.V2NIMError;
import com.netease.nimlib.sdk.v2.chatroom.enums.V2NIMChatroomStatus;
import com.netease.nimlib.sdk.v2.chatroom.model.V2NIMChatroomKickedInfo;

/**
 * Told of a chat-room client's status: its link and entering, entered, kicked out, or exited with
 * an error.
 */
public interface V2NIMChatroomClientListener {
    void onChatroomStatus(V2NIMChatroomStatus status, V2NIMError error);

    void onChatroomEntered();

    void onChatroomExited(V2NIMError error);

    void onChatroomKicked(V2NIMChatroomKickedInfo kickedInfo);
}
