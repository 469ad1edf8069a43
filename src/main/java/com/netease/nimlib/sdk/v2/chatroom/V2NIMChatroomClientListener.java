package com.netease.nimlib.sdk.v2.chatroom;

import com.netease.nimlib.sdk.v2.V2NIMError;
import com.netease.nimlib.sdk.v2.chatroom.model.V2NIMChatroomKickedInfo;

/**
 * Told of a chat-room client leaving its room: kicked out, or exited with an error.
 */
public interface V2NIMChatroomClientListener {
    void onChatroomKicked(V2NIMChatroomKickedInfo kickedInfo);

    void onChatroomExited(V2NIMError error);
}
