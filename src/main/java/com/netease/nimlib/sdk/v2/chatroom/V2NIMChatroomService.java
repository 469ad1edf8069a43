package com.netease.nimlib.sdk.v2.chatroom;

import com.netease.nimlib.sdk.v2.V2NIMFailureCallback;
import com.netease.nimlib.sdk.v2.V2NIMSuccessCallback;
import com.netease.nimlib.sdk.v2.chatroom.model.V2NIMChatroomMessage;

/**
 * The room a chat-room client is in: its events (listeners) and sending messages to it.
 */
public interface V2NIMChatroomService {

    void addChatroomListener(V2NIMChatroomListener listener);

    void removeChatroomListener(V2NIMChatroomListener listener);

    /**
     * Sends a message made by V2NIMChatroomMessageCreator; success gets it once the server took it.
     */
    void sendMessage(V2NIMChatroomMessage message, V2NIMSuccessCallback<V2NIMChatroomMessage> success, V2NIMFailureCallback failure);
}
