/*
 * Declares what an FCS plugin provides: per-app-key initialization with an asynchronous Boolean
 * result, key and storage checks, key release, upload and download with cancellation, download-URL
 * resolution, and scene and timeout configuration.
 */
package com.netease.nimlib.biz.fcs;

import com.netease.nim.highavailable.FCSUploadCallback;
import com.netease.nim.highavailable.enums.HAvailableFCSDownloadType;
import com.netease.nimlib.callback.Callback;

public interface FcsPlugin {
    /**
     * FcsNextManager passes forceReinit false and timeout 0, and treats only Boolean.TRUE as
     * success.
     */
    void initialize(Callback<Boolean> callback, String appKey, boolean forceReinit, int initTimeout);

    boolean isKeyValid(String key);

    /**
     * FcsNextManager calls this with forceCheck false, both after init and on every availability
     * check.
     */
    boolean isStorageReady(String appKey, boolean forceCheck);

    void releaseAppKey(String appKey, boolean releaseGlobal);

    void uploadFile(String appKey, boolean isHttps, String filePath, String mimeType, String bizPath,
                    int timeout, String accid, boolean needCheckNos, FCSUploadCallback callback, FcsUploadTask uploadTask);

    void cancelUpload(FcsUploadTask uploadTask);

    void downloadFile(String appKey, boolean isHttps, HAvailableFCSDownloadType downType, int width,
                        int height, FcsDownloadTask task);

    void cancelDownload(FcsDownloadTask downloadTask);

    /**
     * FcsNextManager treats a null or empty return as failure.
     */
    String resolveDownloadUrl(String appKey, boolean isHttps, String resourceKey,
                            HAvailableFCSDownloadType downType, int width, int height);

    void configureScene(String accid, boolean isHttps, int cdnStrategy, String bizPath2);

    void configureTimeout(String accid, boolean isHttps, int timeout);
}
