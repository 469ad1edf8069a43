package com.netease.nimlib.sdk.v2.chatroom.model;

import com.netease.nimlib.sdk.v2.chatroom.enums.V2NIMChatroomKickedReason;

/**
 * What chat-room client listeners receive when the client is kicked out of the room: why, and the
 * server's extension.
 */
public abstract class V2NIMChatroomKickedInfo {

    public abstract V2NIMChatroomKickedReason getKickedReason();

    public abstract String getServerExtension();
}
