package com.netease.nimlib.v2.chatroom.lbs;

import com.netease.nimlib.push.packet.pack.PushPacket;

/**
 * Builds the two property sets of a chat-room enter request.
 */
final class ChatroomLoginHelper {

    static final int TAG_ROOM_ID = 1;
    static final int TAG_ACCOUNT_ID = 2;
    static final int TAG_TOKEN = 3;
    static final int TAG_RELOGIN = 4;
    static final int TAG_APP_KEY = 5;
    static final int TAG_ANONYMOUS = 6;
    static final int TAG_AUTH_TYPE = 7;
    static final int TAG_LOGIN_EXTENSION = 8;

    private ChatroomLoginHelper() {
    }

    /**
     * Who enters which room, with the token; relogin marks an enter made again after a drop.
     */
    static PushPacket buildLoginProperty(boolean relogin, ChatroomLoginInfo loginInfo, String token, String loginExtension) {
        return new PushPacket()
                .put(TAG_ROOM_ID, loginInfo.getRoomId())
                .put(TAG_ACCOUNT_ID, loginInfo.getAccountId())
                .put(TAG_TOKEN, token)
                .put(TAG_RELOGIN, relogin ? 1 : 0)
                .put(TAG_APP_KEY, loginInfo.getAppKey());
    }

    /**
     * How the client authenticates: anonymous mode, auth type and the login extension.
     */
    static PushPacket buildExtraProperty(ChatroomLoginInfo loginInfo, String token, String loginExtension) {
        PushPacket packet = new PushPacket()
                .put(TAG_ANONYMOUS, loginInfo.getEnterParams().isAnonymousMode() ? 1 : 0)
                .put(TAG_AUTH_TYPE, loginInfo.getEnterParams().getLoginOption().getAuthType().ordinal());
        if (loginExtension != null) {
            packet.put(TAG_LOGIN_EXTENSION, loginExtension);
        }
        return packet;
    }
}
