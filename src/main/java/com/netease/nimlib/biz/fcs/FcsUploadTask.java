package com.netease.nimlib.biz.fcs;

/**
 * An upload task the FCS plugin runs and cancels: the file and the info it is uploaded with, and
 * the id the plugin gives it.
 */
public interface FcsUploadTask {

    long getTaskId();

    void setTaskId(long taskId);

    String getFilePath();

    void setFilePath(String filePath);

    String getMimeType();

    boolean isForceUpload();

    String getMd5();

    int getTimeout();

    void setUploadInfo(String mimeType, boolean forceUpload, String md5, int timeout);
}
