package com.netease.nimlib.v2.chatroom.j;

import com.netease.nimlib.sdk.v2.V2NIMError;
import com.netease.nimlib.sdk.v2.chatroom.V2NIMChatroomClientListener;
import com.netease.nimlib.sdk.v2.chatroom.V2NIMChatroomListener;
import com.netease.nimlib.sdk.v2.chatroom.model.V2NIMChatroomInfo;
import com.netease.nimlib.sdk.v2.chatroom.model.V2NIMChatroomKickedInfo;
import com.netease.nimlib.sdk.v2.chatroom.model.V2NIMChatroomMessage;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The chat-room notification steps the posted tasks run: each tells every listener of the set,
 * one after another, of one event. These are the steps ChatroomNotificationCenter keeps private
 * (dispatchKicked, dispatchInfoUpdated, dispatchExited, dispatchSendMessage, dispatchMemberExit);
 * that class is not in the build yet, and once it is, the callers here belong with it.
 */
public final class a_2 {
    private a_2() {
    }

    public static void g(CopyOnWriteArraySet<V2NIMChatroomClientListener> listeners, V2NIMChatroomKickedInfo kickedInfo) {
        for (final V2NIMChatroomClientListener listener : listeners) {
            listener.onChatroomKicked(kickedInfo);
        }
    }

    public static void s(CopyOnWriteArraySet<V2NIMChatroomListener> listeners, V2NIMChatroomInfo chatroom) {
        for (final V2NIMChatroomListener listener : listeners) {
            listener.onChatroomInfoUpdated(chatroom);
        }
    }

    public static void j(CopyOnWriteArraySet<V2NIMChatroomClientListener> listeners, V2NIMError error) {
        for (final V2NIMChatroomClientListener listener : listeners) {
            listener.onChatroomExited(error);
        }
    }

    public static void e(CopyOnWriteArraySet<V2NIMChatroomListener> listeners, V2NIMChatroomMessage message) {
        for (final V2NIMChatroomListener listener : listeners) {
            listener.onSendMessage(message);
        }
    }

    public static void k(CopyOnWriteArraySet<V2NIMChatroomListener> listeners, String accountId) {
        for (final V2NIMChatroomListener listener : listeners) {
            listener.onChatroomMemberExit(accountId);
        }
    }
}
