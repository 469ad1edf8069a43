/*
 * What the chat room's login machine and address lookup tell the listeners of a chat room
 * client, through ChatroomNotificationCenter.
 */
package com.netease.nimlib.v2.chatroom.notification;

import com.netease.nimlib.sdk.v2.V2NIMError;
import com.netease.nimlib.sdk.v2.chatroom.enums.V2NIMChatroomStatus;
import com.netease.nimlib.sdk.v2.chatroom.model.V2NIMChatroomKickedInfo;

public final class ChatroomNotifier {

    private ChatroomNotifier() {
    }

    public static void notifyStatus(int clientId, V2NIMChatroomStatus status, V2NIMError error) {
        ChatroomNotificationCenter.onChatroomStatus(clientId, status, error);
    }

    public static void notifyKicked(int clientId, V2NIMChatroomKickedInfo kickedInfo) {
        ChatroomNotificationCenter.onChatroomKicked(clientId, kickedInfo);
    }

    /**
     * One lookup's answer (or its failure), to the statistics listeners.
     */
    public static void notifyResult(int clientId, String body, V2NIMError error) {
        ChatroomNotificationCenter.onChatroomLbsSingleRequestRecord(clientId, body, error);
    }

    /**
     * Entering failed: the room is left with that error.
     */
    public static void notifyEnterError(int clientId, V2NIMError error) {
        ChatroomNotificationCenter.onChatroomExited(clientId, error);
    }

    /**
     * The machine entered the room again by itself (after a break).
     */
    public static void notifyRelogin(int clientId) {
        ChatroomNotificationCenter.onChatroomEntered(clientId);
    }
}
