/*
 * What entering a chat room gives: the room's information and the account's own member in it.
 */
package com.netease.nimlib.sdk.v2.chatroom.result;

import com.netease.nimlib.sdk.v2.chatroom.model.V2NIMChatroomInfo;
import com.netease.nimlib.sdk.v2.chatroom.model.V2NIMChatroomMember;

public interface V2NIMChatroomEnterResult {
    V2NIMChatroomInfo getChatroom();

    V2NIMChatroomMember getSelfMember();
}
