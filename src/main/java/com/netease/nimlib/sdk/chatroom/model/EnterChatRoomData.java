/*
 * What a chat room is entered with: the room, the app key it belongs to, whether its addresses
 * come from the room address lookup (LBS), and, in independent mode, the account and token the
 * room is entered with on its own (no IM login) and the app's callback that hands out the room's
 * link addresses.
 */
package com.netease.nimlib.sdk.chatroom.model;

import java.util.List;

public class EnterChatRoomData {

    private final String roomId;
    private String appKey;
    private boolean enableLbs;
    private boolean independentMode;
    private IndependentModeCallback independentModeCallback;
    private String account;
    private String token;
    private boolean anonymousMode;

    public EnterChatRoomData(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public boolean isEnableLbs() {
        return enableLbs;
    }

    public void setEnableLbs(boolean enableLbs) {
        this.enableLbs = enableLbs;
    }

    public boolean isIndependentMode() {
        return independentMode;
    }

    /**
     * Enters without the IM login: the account (or anonymous) and its token, and the callback the
     * room's link addresses come from.
     */
    public void setIndependentMode(IndependentModeCallback callback, String account, String token, boolean anonymousMode) {
        this.independentMode = true;
        this.independentModeCallback = callback;
        this.account = account;
        this.token = token;
        this.anonymousMode = anonymousMode;
    }

    public IndependentModeCallback getIndependentModeCallback() {
        return independentModeCallback;
    }

    public String getAccount() {
        return account;
    }

    public String getToken() {
        return token;
    }

    public boolean isAnonymousMode() {
        return anonymousMode;
    }

    @Override
    public String toString() {
        return "EnterChatRoomData{roomId=" + roomId + ", appKey=" + appKey + ", enableLbs=" + enableLbs
                + ", independentMode=" + independentMode + ", account=" + account + ", anonymous=" + anonymousMode + "}";
    }

    /**
     * The app's source of a room's link addresses ("host:port") in independent mode; account is
     * null when the room is entered in independent mode.
     */
    public interface IndependentModeCallback {
        List<String> getChatRoomLinkAddresses(String roomId, String account);
    }
}
