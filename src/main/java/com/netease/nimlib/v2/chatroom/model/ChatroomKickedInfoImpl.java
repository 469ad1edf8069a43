/*
 * Holds the reason and the server's extension given at construction and returns them unchanged;
 * neither can change afterwards.
 */
package com.netease.nimlib.v2.chatroom.model;

import com.netease.nimlib.sdk.v2.chatroom.enums.V2NIMChatroomKickedReason;
import com.netease.nimlib.sdk.v2.chatroom.model.V2NIMChatroomKickedInfo;

/**
 * Why this client was put out of a room, with the server's extension.
 */
public class ChatroomKickedInfoImpl extends V2NIMChatroomKickedInfo {

    private final V2NIMChatroomKickedReason reason;
    private final String extension;

    /**
     * Either value may be passed as null; it is returned as given.
     */
    public ChatroomKickedInfoImpl(V2NIMChatroomKickedReason reason, String extension) {
        this.reason = reason;
        this.extension = extension;
    }

    @Override
    public V2NIMChatroomKickedReason getKickedReason() {
        return reason;
    }

    @Override
    public String getServerExtension() {
        return extension;
    }
}
