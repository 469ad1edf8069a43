/*
 * Helpers of the V2 chat room.
 */
package com.netease.nimlib.chatroom;

import android.text.TextUtils;

import com.netease.nimlib.SdkConfig;
import com.netease.nimlib.v2.chatroom.lbs.ChatroomLoginInfo;

public final class ChatroomUtils {

    private ChatroomUtils() {
    }

    /**
     * The key a room's addresses are looked up and kept under: its app key, else the SDK's.
     */
    public static String getLbsKey(ChatroomLoginInfo info) {
        String appKey = info == null ? null : info.getAppKey();
        return TextUtils.isEmpty(appKey) ? SdkConfig.getAppKey() : appKey;
    }
}
