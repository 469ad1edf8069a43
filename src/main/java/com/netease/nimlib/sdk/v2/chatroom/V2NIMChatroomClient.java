package com.netease.nimlib.sdk.v2.chatroom;

import com.netease.nimlib.sdk.v2.V2NIMFailureCallback;
import com.netease.nimlib.sdk.v2.V2NIMSuccessCallback;
import com.netease.nimlib.sdk.v2.chatroom.params.V2NIMChatroomEnterParams;
import com.netease.nimlib.sdk.v2.chatroom.result.V2NIMChatroomEnterResult;
import com.netease.nimlib.v2.chatroom.ChatroomClientImpl;

/**
 * One chat-room client: it enters one room at a time on its own link. Made with newInstance
 * (each gets its own instance id) and freed with destroyInstance.
 */
public abstract class V2NIMChatroomClient {

    public static V2NIMChatroomClient newInstance() {
        return ChatroomClientImpl.newInstance();
    }

    /**
     * Leaves the room, if still in it, and frees the client and its listeners.
     */
    public static void destroyInstance(int instanceId) {
        ChatroomClientImpl.destroyInstance(instanceId);
    }

    public abstract int getInstanceId();

    /**
     * Enters roomId; success gets the room and the own member, failure the error (the server's
     * refusal code or a link error).
     */
    public abstract void enter(String roomId, V2NIMChatroomEnterParams enterParams,
                               V2NIMSuccessCallback<V2NIMChatroomEnterResult> success, V2NIMFailureCallback failure);

    public abstract void exit();

    public abstract V2NIMChatroomService getChatroomService();

    public abstract V2NIMChatroomQueueService getChatroomQueueService();

    public abstract void addChatroomClientListener(V2NIMChatroomClientListener listener);

    public abstract void removeChatroomClientListener(V2NIMChatroomClientListener listener);
}
