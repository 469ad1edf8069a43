/*
 * One enter of a chat room as its login machine runs it: the room, the app key, the enter params,
 * and the callbacks the enter result goes to.
 */
package com.netease.nimlib.v2.chatroom.lbs;

import com.netease.nimlib.sdk.v2.V2NIMFailureCallback;
import com.netease.nimlib.sdk.v2.V2NIMSuccessCallback;
import com.netease.nimlib.sdk.v2.chatroom.params.V2NIMChatroomEnterParams;
import com.netease.nimlib.sdk.v2.chatroom.result.V2NIMChatroomEnterResult;
import com.netease.nimlib.v2.network.LoginConfig;

public class ChatroomLoginInfo implements LoginConfig {

    /**
     * Compared by differsFrom together with the account; it must not be null there, since equals
     * is called on it.
     */
    private final String roomId;
    private final String appKey;
    private final V2NIMChatroomEnterParams enterParams;
    /**
     * Volatile because the setters can swap the callbacks after construction, and a thread reading
     * them then sees the latest ones.
     */
    private volatile V2NIMSuccessCallback<V2NIMChatroomEnterResult> successCallback;
    private volatile V2NIMFailureCallback failureCallback;

    public ChatroomLoginInfo(String roomId, String appKey, V2NIMChatroomEnterParams enterParams,
                             V2NIMSuccessCallback<V2NIMChatroomEnterResult> successCallback, V2NIMFailureCallback failureCallback) {
        this.roomId = roomId;
        this.appKey = appKey;
        this.enterParams = enterParams;
        this.successCallback = successCallback;
        this.failureCallback = failureCallback;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getAppKey() {
        return appKey;
    }

    /**
     * Read from the enter params on every call, not stored here.
     */
    public String getAccountId() {
        return enterParams.getAccountId();
    }

    public boolean isLbsEnabled() {
        return enterParams.isLbsEnabled();
    }

    /**
     * The room's links are asked for (the lookup) before connecting when lookups are on.
     */
    public boolean shouldRequestRoomToken() {
        return isLbsEnabled();
    }

    public V2NIMChatroomEnterParams getEnterParams() {
        return enterParams;
    }

    /**
     * The settings the room's links come from: the enter params.
     */
    public V2NIMChatroomEnterParams getConfig() {
        return enterParams;
    }

    public V2NIMSuccessCallback<V2NIMChatroomEnterResult> getSuccessCallback() {
        return successCallback;
    }

    public void setSuccessCallback(V2NIMSuccessCallback<V2NIMChatroomEnterResult> successCallback) {
        this.successCallback = successCallback;
    }

    public V2NIMFailureCallback getFailureCallback() {
        return failureCallback;
    }

    public void setFailureCallback(V2NIMFailureCallback failureCallback) {
        this.failureCallback = failureCallback;
    }

    @Override
    public long getTimeout() {
        // Read from SdkConfig on each call, so a changed base timeout applies the next time it is
        // asked for.
        return com.netease.nimlib.SdkConfig.getTimeoutConfig().getBaseTimeoutMs();
    }

    @Override
    public int getRetryCount() {
        // Zero: no retries are asked for through this config.
        return 0;
    }

    @Override
    public boolean differsFrom(LoginConfig other) {
        // A config of any other type always counts as different.
        if (!(other instanceof ChatroomLoginInfo)) {
            return true;
        }
        ChatroomLoginInfo o = (ChatroomLoginInfo) other;
        // Only room and account matter; the app key and params are ignored. String.valueOf turns a
        // null account into the text "null", so two null accounts match: room r1 with no account
        // against room r1 with no account gives false.
        return !roomId.equals(o.roomId) || !String.valueOf(getAccountId()).equals(String.valueOf(o.getAccountId()));
    }

    @Override
    public String toString() {
        return "ChatroomLoginInfo{roomId=" + roomId + ", account=" + getAccountId() + ", appKey=" + appKey + "}";
    }
}
