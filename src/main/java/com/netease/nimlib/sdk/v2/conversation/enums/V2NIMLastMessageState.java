package com.netease.nimlib.sdk.v2.conversation.enums;

/**
 * Where a conversation's last message came from.
 */
public enum V2NIMLastMessageState {
    /** Filled in by this client from a message it sent. */
    V2NIM_LAST_MESSAGE_STATE_CLIENT_FILL
}
