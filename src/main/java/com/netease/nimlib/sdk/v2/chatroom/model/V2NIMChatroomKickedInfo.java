package com.netease.nimlib.sdk.v2.chatroom.model;

/**
 * What chat-room client listeners receive when the client is kicked out of the room.
 */
public class V2NIMChatroomKickedInfo {
}
