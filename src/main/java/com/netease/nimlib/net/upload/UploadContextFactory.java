/*
 * Builds UploadContext instances either from a chat room id or from a chat room client id,
 * resolving the app key and account at creation. Room-specific values are preferred, and SdkConfig
 * values are the last fallback. create always passes client id 0, and createForChatRoom always
 * passes a null room id.
 */
package com.netease.nimlib.net.upload;

import android.text.TextUtils;

import com.netease.nimlib.AppConfig;
import com.netease.nimlib.SdkConfig;
import com.netease.nimlib.plugin.interact.IV2ChatRoomInteract;
import com.netease.nimlib.plugin.PluginManager;

public final class UploadContextFactory {

    public static UploadContext create(String roomId, String bucket) {
        // A non-empty room id marks the context as a chat room.
        boolean chatroom = !TextUtils.isEmpty(roomId);
        return new UploadContext(resolveAppKey(roomId), bucket, resolveAccount(roomId), chatroom, roomId, 0);
    }

    public static String resolveAccount(String roomId) {
        if (!TextUtils.isEmpty(roomId)) {
            // For a room the account comes from AppConfig, with no SdkConfig fallback.
            return AppConfig.getAccount();
        }
        return SdkConfig.getAccount();
    }

    public static UploadContext createForChatRoom(String appKey, int chatroomClientId, String bucket) {
        // Only a positive client id marks a chat room; zero or negative resolves the values from
        // the passed key and SdkConfig.
        boolean chatroom = chatroomClientId > 0;
        return new UploadContext(resolveAppKeyForRoom(appKey, chatroomClientId), bucket, resolveAccountForRoom(chatroomClientId), chatroom, null, chatroomClientId);
    }

    public static String resolveAppKey(String roomId) {
        if (!TextUtils.isEmpty(roomId)) {
            String roomAppKey = AppConfig.getAppKeyFor(roomId);
            if (!TextUtils.isEmpty(roomAppKey)) {
                return roomAppKey;
            }
        }
        return SdkConfig.getAppKey();
    }

    /**
     * Order is the key the chat room plugin reports for the client id, then roomAppKey, then the
     * SDK app key. The plugin is asked only for positive ids, and it may be absent.
     */
    public static String resolveAppKeyForRoom(String roomAppKey, int chatroomClientId) {
        if (chatroomClientId > 0) {
            IV2ChatRoomInteract chatRoomInteract = (IV2ChatRoomInteract) PluginManager.getInstance().getPlugin(IV2ChatRoomInteract.class);
            if (chatRoomInteract != null) {
                String roomAppKey2 = chatRoomInteract.getAppKeyByRoomClientId(chatroomClientId);
                if (!TextUtils.isEmpty(roomAppKey2)) {
                    return roomAppKey2;
                }
            }
        }
        if (!TextUtils.isEmpty(roomAppKey)) {
            return roomAppKey;
        }
        return SdkConfig.getAppKey();
    }

    /**
     * Same lookup order as resolveAppKeyForRoom, falling back to the SDK account when the plugin
     * is missing or returns an empty value.
     */
    public static String resolveAccountForRoom(int chatroomClientId) {
        if (chatroomClientId > 0) {
            IV2ChatRoomInteract chatRoomInteract = (IV2ChatRoomInteract) PluginManager.getInstance().getPlugin(IV2ChatRoomInteract.class);
            if (chatRoomInteract != null) {
                String roomAccount = chatRoomInteract.getAccountByRoomClientId(chatroomClientId);
                if (!TextUtils.isEmpty(roomAccount)) {
                    return roomAccount;
                }
            }
        }
        return SdkConfig.getAccount();
    }
}
