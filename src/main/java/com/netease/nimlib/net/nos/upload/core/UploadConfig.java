package com.netease.nimlib.net.nos.upload.core;

/**
 * Where a file is uploaded to (bucket and object), the token that allows it, and how: the chunk
 * size asked for and the timeout of each request.
 */
public class UploadConfig {

    private final String bucket;
    private final String object;
    private final String token;
    private int chunkSize = 128 * 1024;
    private int timeoutMillis = 15000;

    public UploadConfig(String bucket, String object, String token) {
        this.bucket = bucket;
        this.object = object;
        this.token = token;
    }

    public String getBucket() {
        return bucket;
    }

    public String getObject() {
        return object;
    }

    public String getToken() {
        return token;
    }

    public int getChunkSize() {
        return chunkSize;
    }

    public void setChunkSize(int chunkSize) {
        this.chunkSize = chunkSize;
    }

    public int getTimeoutMillis() {
        return timeoutMillis;
    }

    public void setTimeoutMillis(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }
}
