package com.netease.nimlib.sdk.v2.chatroom;

import com.netease.nimlib.sdk.v2.V2NIMError;
import com.netease.nimlib.sdk.v2.statistics.model.V2NIMLinkAddress;

/**
 * Told of each room address lookup and each link connect of a chat-room client.
 */
public interface V2NIMChatRoomStatisticsListener {
    /**
     * json: the lookup's answer (null when it failed, then error is set).
     */
    void onChatroomLbsSingleRequestRecord(String json, V2NIMError error);

    void onChatroomConnectRecord(V2NIMLinkAddress linkAddress, V2NIMError error);
}
