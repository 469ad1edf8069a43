/*
 * Immutable description of who is uploading and from where: app key, bucket, account and chat room
 * details. Only the account and a cache key are exposed; the other fields appear just in toString.
 */
package com.netease.nimlib.net.upload;

public class UploadContext {

    private final String appKey;
    private final String bucket;
    private final String account;
    private final boolean chatroom;
    private final String roomId;
    private final int chatroomClientId;

    public UploadContext(String appKey, String bucket, String account, boolean chatroom, String roomId, int chatroomClientId) {
        this.appKey = appKey;
        this.bucket = bucket;
        this.account = account;
        this.chatroom = chatroom;
        this.roomId = roomId;
        this.chatroomClientId = chatroomClientId;
    }

    /**
     * May be null or empty; NosLbsClient then falls back to the SDK account.
     */
    public String getAccount() {
        return account;
    }

    public UploadCacheKey getCacheKey() {
        // Builds a new key on every call, normalized by UploadCacheKey.of, so equal app key and
        // bucket give equal keys.
        return UploadCacheKey.of(appKey, bucket);
    }

    @Override
    public String toString() {
        return "IMNosUploadContext{" +
                "appKey='" + appKey + '\'' + ", bucket='" + bucket + '\'' + ", account='" + account + '\'' +
                ", chatroom=" + chatroom + ", roomId='" + roomId + '\'' + ", chatroomClientId=" + chatroomClientId + '}';
    }
}
