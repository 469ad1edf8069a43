/*
 * The "id" the room address lookup is asked with.
 */
package com.netease.nimlib.chatroom;

import com.netease.nimlib.AppConfig;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;

public final class RoomIdHelper {

    private RoomIdHelper() {
    }

    /**
     * The account that enters: the independent-mode account, else the IM login's.
     */
    public static String buildRoomId(EnterChatRoomData data) {
        if (data.isIndependentMode() && data.getAccount() != null) {
            return data.getAccount();
        }
        return AppConfig.getAccount();
    }
}
