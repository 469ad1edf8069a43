package com.netease.nimlib.plugin.interact;

/**
 * What the chat-room plugin tells other parts about a room client: its app key and account.
 */
public interface IV2ChatRoomInteract {

    String getAppKeyByRoomClientId(int roomClientId);

    String getAccountByRoomClientId(int roomClientId);
}
