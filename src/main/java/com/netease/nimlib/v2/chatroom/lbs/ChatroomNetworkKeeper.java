package com.netease.nimlib.v2.chatroom.lbs;

import com.netease.nimlib.v2.network.BackoffNetworkKeeper;

/**
 * Reconnects a chat-room link with the backoff the IM link uses.
 */
public class ChatroomNetworkKeeper extends BackoffNetworkKeeper {

    public ChatroomNetworkKeeper(Listener listener) {
        super(listener);
    }
}
