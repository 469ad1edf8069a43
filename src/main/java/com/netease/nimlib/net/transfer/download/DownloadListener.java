package com.netease.nimlib.net.transfer.download;

/**
 * Hears one download: it started, the length the server gave, the bytes so far, and how it ended
 * (done, failed, cancelled, or refused because its token expired).
 */
public interface DownloadListener {

    void onStart(DownloadRequest request);

    void onGetLength(DownloadRequest request, long contentLength);

    void onProgress(DownloadRequest request, long transferred);

    void onFail(DownloadRequest request, String message);

    void onOK(DownloadRequest request);

    void onCancel(DownloadRequest request);

    void onExpire(DownloadRequest request, String message);
}
