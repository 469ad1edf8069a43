/*
 * Helpers over a room's enter data.
 */
package com.netease.nimlib.chatroom;

import android.text.TextUtils;

import com.netease.nimlib.SdkConfig;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;

public final class ChatRoomDataUtils {

    private ChatRoomDataUtils() {
    }

    /**
     * The app key the room's addresses are looked up and cached under: the room's own, else the
     * SDK's.
     */
    public static String resolveAppKey(EnterChatRoomData data) {
        String appKey = data == null ? null : data.getAppKey();
        return TextUtils.isEmpty(appKey) ? SdkConfig.getAppKey() : appKey;
    }
}
