/*
 * Creates V2 chat-room clients and ties each to its own ChatroomInstance, which does the entering,
 * exiting and sending. newInstance gives each client an id and records it in a static map that
 * destroyInstance and the nested Interact look up. Listeners are registered in the notification
 * centers under that id, and enter stores the login info that sendMessage and Interact read later.
 */
package com.netease.nimlib.v2.chatroom;

import com.netease.nimlib.SdkConfig;
import com.netease.nimlib.plugin.interact.IV2ChatRoomInteract;
import com.netease.nimlib.sdk.v2.V2NIMFailureCallback;
import com.netease.nimlib.sdk.v2.V2NIMSuccessCallback;
import com.netease.nimlib.sdk.v2.chatroom.V2NIMChatroomClient;
import com.netease.nimlib.sdk.v2.chatroom.V2NIMChatroomClientListener;
import com.netease.nimlib.sdk.v2.chatroom.V2NIMChatroomListener;
import com.netease.nimlib.sdk.v2.chatroom.V2NIMChatroomQueueListener;
import com.netease.nimlib.sdk.v2.chatroom.V2NIMChatroomQueueService;
import com.netease.nimlib.sdk.v2.chatroom.V2NIMChatroomService;
import com.netease.nimlib.sdk.v2.chatroom.model.V2NIMChatroomMessage;
import com.netease.nimlib.sdk.v2.chatroom.params.V2NIMChatroomEnterParams;
import com.netease.nimlib.sdk.v2.chatroom.result.V2NIMChatroomEnterResult;
import com.netease.nimlib.v2.chatroom.lbs.ChatroomLoginInfo;
import com.netease.nimlib.v2.chatroom.model.ChatroomMessage;
import com.netease.nimlib.v2.chatroom.notification.ChatroomNotificationCenter;
import com.netease.nimlib.v2.chatroom.notification.QueueNotificationCenter;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The V2 chat-room client and its room and queue services: each client has a positive instance
 * id and one ChatroomInstance (its link and login machine); listeners are kept per instance id in
 * the notification centers.
 */
public class ChatroomClientImpl extends V2NIMChatroomClient implements V2NIMChatroomService, V2NIMChatroomQueueService {

    /**
     * incrementAndGet makes the first id 1, then 2, and so on; the counter is never decremented.
     */
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private static final Map<Integer, ChatroomClientImpl> CLIENTS = new ConcurrentHashMap<>();

    private final int instanceId;
    private final ChatroomInstance chatroom;
    /**
     * Remembers the queue listeners added through this client so destroyInstance can remove each
     * from QueueNotificationCenter; the set is backed by a ConcurrentHashMap, which rejects null,
     * so add and remove skip null here.
     */
    private final Set<V2NIMChatroomQueueListener> queueListeners =
            Collections.newSetFromMap(new ConcurrentHashMap<V2NIMChatroomQueueListener, Boolean>());
    /**
     * Set by enter and read by sendMessage and Interact; null until the first enter, and volatile
     * so other threads see the latest value.
     */
    private volatile ChatroomLoginInfo loginInfo;

    private ChatroomClientImpl(int instanceId) {
        this.instanceId = instanceId;
        this.chatroom = new ChatroomInstance(SdkConfig.getContext(), instanceId, null);
    }

    public static V2NIMChatroomClient newInstance() {
        ChatroomClientImpl client = new ChatroomClientImpl(NEXT_ID.incrementAndGet());
        CLIENTS.put(client.instanceId, client);
        return client;
    }

    public static void destroyInstance(int instanceId) {
        // remove looks up and unregisters in one step; an unknown or already destroyed id returns
        // early, so a second call does nothing.
        ChatroomClientImpl client = CLIENTS.remove(instanceId);
        if (client == null) {
            return;
        }
        client.chatroom.destroy();
        ChatroomNotificationCenter.removeClientListeners(instanceId);
        ChatroomNotificationCenter.removeChatroomListeners(instanceId);
        ChatroomNotificationCenter.removeStatisticsListeners(instanceId);
        // Only queue listeners added through this client are removed here, while the client, room
        // and statistics listeners are cleared for the whole id above.
        for (V2NIMChatroomQueueListener listener : client.queueListeners) {
            QueueNotificationCenter.removeListener(instanceId, listener);
        }
        client.queueListeners.clear();
    }

    @Override
    public int getInstanceId() {
        return instanceId;
    }

    /**
     * The room is entered under the SDK's app key.
     */
    @Override
    public void enter(String roomId, V2NIMChatroomEnterParams enterParams,
                      V2NIMSuccessCallback<V2NIMChatroomEnterResult> success, V2NIMFailureCallback failure) {
        ChatroomLoginInfo info = new ChatroomLoginInfo(roomId, SdkConfig.getAppKey(), enterParams, success, failure);
        // Stored before the enter starts, so a sendMessage made while entering already passes this
        // room's info; a later enter overwrites it.
        loginInfo = info;
        chatroom.enter(info);
    }

    @Override
    public void exit() {
        // loginInfo is left as it was, so Interact still answers with the last enter's app key and
        // account after exit.
        chatroom.exit();
    }

    @Override
    public V2NIMChatroomService getChatroomService() {
        return this;
    }

    @Override
    public V2NIMChatroomQueueService getChatroomQueueService() {
        return this;
    }

    @Override
    public void addChatroomClientListener(V2NIMChatroomClientListener listener) {
        ChatroomNotificationCenter.addClientListener(instanceId, listener);
    }

    @Override
    public void removeChatroomClientListener(V2NIMChatroomClientListener listener) {
        ChatroomNotificationCenter.removeClientListener(instanceId, listener);
    }

    @Override
    public void addChatroomListener(V2NIMChatroomListener listener) {
        ChatroomNotificationCenter.addChatroomListener(instanceId, listener);
    }

    @Override
    public void removeChatroomListener(V2NIMChatroomListener listener) {
        ChatroomNotificationCenter.removeChatroomListener(instanceId, listener);
    }

    @Override
    public void sendMessage(V2NIMChatroomMessage message, V2NIMSuccessCallback<V2NIMChatroomMessage> success, V2NIMFailureCallback failure) {
        // The cast lets only the SDK's ChatroomMessage type through; any other
        // V2NIMChatroomMessage throws ClassCastException, and loginInfo is null if enter was never
        // called.
        chatroom.sendMessage((ChatroomMessage) message, loginInfo, success, failure);
    }

    @Override
    public void addQueueListener(V2NIMChatroomQueueListener listener) {
        // The center is handed the listener even when it is null; only the local set skips null.
        QueueNotificationCenter.addListener(instanceId, listener);
        if (listener != null) {
            queueListeners.add(listener);
        }
    }

    @Override
    public void removeQueueListener(V2NIMChatroomQueueListener listener) {
        QueueNotificationCenter.removeListener(instanceId, listener);
        if (listener != null) {
            queueListeners.remove(listener);
        }
    }

    /**
     * What the chat-room plugin tells other parts (uploads) about a room client: the app key and
     * account of its last enter; null for an unknown client or one that never entered.
     */
    public static final class Interact implements IV2ChatRoomInteract {

        @Override
        public String getAppKeyByRoomClientId(int roomClientId) {
            ChatroomLoginInfo info = loginInfoOf(roomClientId);
            return info == null ? null : info.getAppKey();
        }

        @Override
        public String getAccountByRoomClientId(int roomClientId) {
            ChatroomLoginInfo info = loginInfoOf(roomClientId);
            return info == null ? null : info.getAccountId();
        }

        /**
         * Once destroyInstance has run, the id is gone from CLIENTS, so its app key and account
         * read as null.
         */
        private static ChatroomLoginInfo loginInfoOf(int roomClientId) {
            ChatroomClientImpl client = CLIENTS.get(roomClientId);
            return client == null ? null : client.loginInfo;
        }
    }
}
